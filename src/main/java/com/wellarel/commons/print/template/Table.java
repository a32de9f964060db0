package com.wellarel.commons.print.template;

import com.wellarel.commons.text.HtmlUtils;
import com.wellarel.commons.text.Renderer;
import com.wellarel.commons.util.ArrayList2D;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;

public class Table extends Primitive
{
   public Table(int x, int y, int width, int height)
   {
      this.x = x; this.y = y; this.width = width; this.height = height;
   }

   public Table()
   {
   }

   @Attribute(required=false) public int width = 0, height = 0;
   
   /** Space in between rows and columns. Default: zero */
   @Attribute(required=false) public int rowspacing = 0, colspacing = 0;

   /** A string representing the margins of the entire table, in pixels. 
    * The order is top, left, bottom, right.  For example, the string
    * <tt>"0,2,4,8"</tt> indicates 0 margin on top, 2 on left, 4 on bottom, and 8 on right.
    */
   @Attribute(required=false) public String
      tablemargins = "0,0,0,0";

   /** A string representing the margins of each cell, in pixels. 
    * The order is top, left, bottom, right.  For example, the string
    * <tt>"0,2,4,8"</tt> indicates 0 margin on top, 2 on left, 4 on bottom, and 8 on right.
    */
   @Attribute(required=false) public String 
      cellmargins = "0,0,0,0";

   /** The text font for the table. */
   @Attribute(required=true) public String font;

   /** The text font for the table header. Should include the style, i.e. Bold, italic, etc. */
   @Attribute(required=true) public String headerfont;

   @Attribute(required=false) public String textcolor;

   @Attribute(required=false) public String headertextcolor;

   // default background color for header cells
   @Attribute(required=false) public String headercolor="FFFFFF";

   // default background color for odd rows of cells (rows of cells alternate)
   @Attribute(required=false) public String oddcolor="FFFFFF";

   // default background color for even rows of cells
   @Attribute(required=false) public String evencolor="FFFFFF";

   /** 
    * Defines the table content, see layout definition for format.
    */ 
   @Attribute(required=true) public String cells;

   /**
    * If true, display the first row as a header using headerfont and headercolor.
    */
   @Attribute(required=true) public String colheader;

   /**
    * If true, display the first column as a header using headerfont and headercolor.
    */
   @Attribute(required=true) public String rowheader;
   
   /**
    * Defines the column widths.  If insufficient values are given for all columns, then
    * the last value is used for the remaining columns.
    */
   @Attribute(required=true) public String colwidths;

   /**
    * Define column header groups. 
    * These define text to display above columns to form column group headers.
    */
   @Attribute(required=false) public String groupheaders;

   /**
    * Define number of columns in each column group.
    */
   @Attribute(required=false) public String groupheaderspans;

   // default background color for group headers
   @Attribute(required=false) public String groupheadercolor="FFFFFF";

   /**
    * Defines the width of the separating lines between columns.
    * If value is zero, Then no separating lines are displayed.
    */
   @Attribute(required=false) public int colseparation = 0;

   /**
    * Defines the color of the separating lines between columns.
    */
   @Attribute(required=false) public String colseparationcolor;

   /**
    * Defines the width of the separating lines between rows.
    * If value is zero, Then no separating lines are displayed.
    */
   @Attribute(required=false) public int rowseparation = 0;

   /**
    * Defines the color of the separating lines between rows.
    */
   @Attribute(required=false) public String rowseparationcolor;

   /**
    * The default alignment of the table cells. Valid values are left, center, and right.
    */
   @Attribute(required=false) public String align="left";

   /**
    * When the row-header option is turned on, this attribute controls the alignment 
    * of the cell contents in the row header cells.
    * Valid values are left, center, and right.
    */
   @Attribute(required=false) public String rowheaderalign;

  /**
    * When the column-header option is turned on, this attribute controls the alignment 
    * of the cell contents in the column header cells.
    * Valid values are left, center, and right.
    */
   @Attribute(required=false) public String colheaderalign;

   @Attribute(required=false) public boolean rowseparationinheader = false;
   @Attribute(required=false) public boolean allcaps = false;

   @CopyValidated private ArrayList2D<String> table;
   @CopyValidated private boolean colhead, rowhead;
   @CopyValidated private Integer[] cols, validatedCols, rows;
   @CopyValidated private String[] groupHeaders;
   @CopyValidated private Integer[] groupHeaderSpans;
   @CopyValidated private ArrayList<Rectangle> blocks = new ArrayList<Rectangle>();
   @CopyValidated public java.awt.Color textColor, headertextColor, headerColor, oddColor, evenColor,
   colseparationColor, rowseparationColor, groupheaderColor;
   @CopyValidated private Insets tableinsets, cellinsets;
   @CopyValidated public Font textFont, headerFont;
   @CopyValidated public int startRow = 0, endRow = 0, headerRows = 0;
   private String rowHeadMargins;
   
   @Override public void validateImpl(LayoutTemplate tpt, Resolver data, int maxW)
   throws CancelledException
   {
      // non-positive width is relative to the available width
      if (width<1) width=maxW - x + width;

      // convert string to ArrayList2D
      String[] fields = data.resolveStringArray(cells);
      // A single value becomes a one-by-one table; more values go to the list-based constructor.
      if (fields.length == 1)
      {
         table = new ArrayList2D<String>(1, 1, fields[0]);
      }
      else table = new ArrayList2D<String>(fields);
      colhead = data.resolveBoolean(colheader);
      rowhead = data.resolveBoolean(rowheader);
      cols = data.resolveIntegerArray(colwidths);

      if (groupheaderspans != null)
      {
         groupHeaderSpans = data.resolveIntegerArray(groupheaderspans);
         // Group spans are kept only when at least one span is given and group header text exists;
         // otherwise group headers stay off.
         if (groupHeaderSpans.length > 0 && groupheaders != null)
            groupHeaders = data.resolveStringArray(groupheaders);
         else groupHeaderSpans = null;
      }

      // deal with table and cell margins
      String[] number = tablemargins.split(",");
      tableinsets = new Insets(
            Integer.parseInt(number[0]), Integer.parseInt(number[1]), 
            Integer.parseInt(number[2]), Integer.parseInt(number[3])
            );
      number = cellmargins.split(",");
      cellinsets = new Insets(
            Integer.parseInt(number[0]), Integer.parseInt(number[1]), 
            Integer.parseInt(number[2]), Integer.parseInt(number[3])
            );

      // available width for cells
      int availW = width - tableinsets.left - tableinsets.right;

      // scale widths of columns appropriately
      if (cols.length > 0)
      {
         // Widths are scaled proportionally to fill the available width; truncation to int can
         // leave a few pixels unused. Example: widths 1,1,1 over 100 pixels give 33 each.
         double scalar = (double)availW / (double)sum(cols);
         Integer[] validated = new Integer[cols.length];
         for (int i = 0; i < validated.length; i++)
            validated[i] = (int) (scalar * cols[i]);
         validatedCols = validated;
      }
      else
      {
         // With no widths given, a single equal share is used, and lookups clamp any column index
         // to this last entry.
         validatedCols = new Integer[] { 
               availW / table.getColumnCount()
         };
      }

      // parse and set various colors
      textColor = tpt.getColor(textcolor, data);
      headertextColor = tpt.getColor(headertextcolor, data);
      headerColor = tpt.getColor(headercolor, data);
      oddColor = tpt.getColor(oddcolor, data);
      evenColor = tpt.getColor(evencolor, data);
      colseparationColor = tpt.getColor(colseparationcolor, data);
      rowseparationColor = tpt.getColor(rowseparationcolor, data);
      groupheaderColor = tpt.getColor(groupheadercolor, data);

      // set fonts
      textFont = tpt.getFont(font, data);
      headerFont = tpt.getFont(headerfont, data);

      // create the column group headers
      if (groupHeaders != null)
      {
         Rectangle block = new Rectangle();
         block.bgColor = groupheaderColor;
         int resx = tableinsets.left;
         int spannedCol = 0;
         int resh = 0;
         for (int sp = 0; sp < groupHeaders.length; sp++)
         {
            int spanW = 0;
            // The span stops at the last known column, so a span larger than the remaining columns
            // is truncated, not an error.
            for (int k = 0; k < groupHeaderSpans[sp] && spannedCol + k < validatedCols.length; k++)
               spanW += validatedCols[spannedCol + k];

            // resolve variables in column header text
            String resolved = data.resolveText(groupHeaders[sp]);
            Renderer renderer = new Renderer();
            renderer.setFont(headerFont, tpt);
            renderer.setMargins(cellinsets);
            renderer.setAlignment(align);
            renderer.setWidth(spanW);
            renderer.setHtml(resolved);
            renderer.setAllCaps(allcaps);
            renderer.layout(Integer.MAX_VALUE);

            // set location and create text block
            int thish = 1 + (int) renderer.getHeight();
            block.add(new Text(renderer, headertextColor, 
                  resx, tableinsets.top, spanW, thish));
            resh = Math.max(resh, thish);
            spannedCol += groupHeaderSpans[sp];
            resx += spanW;
         }
         // The group-header block also carries the top table margin, since it is the topmost row.
         block.height = resh + tableinsets.top;
         // block.y is set to the running table height, which places this block at the top of the
         // rows laid out so far.
         block.x = x; block.y = height; block.width = this.width; block.validated = true;
         height += block.height;
         blocks.add(block);
      }

      // deal with rows
      rows = new Integer[table.getRowCount()];
      boolean even = true;
      int lastnonempty = 0;
      for (int y = 0; y < rows.length; y++)
      {
         Rectangle rowblock = new Rectangle();
         boolean cellisempty, rowisempty = true;
         int maxCellH = 0;
         for (int x = 0; x < table.getColumnCount(); x++)
         {
            // for empty cells insert a space, to ensure column width correct
            cellisempty = false;
            String celltext = data.resolveText(table.get(y, x));
            if (HtmlUtils.hasContent(celltext)) rowisempty = false;
            else 
            {
               // A non-breaking space keeps an empty cell laying out at full column width and one
               // line tall.
               celltext = "<html>&nbsp;";
               cellisempty = true;
            }

            // create a text block from each cell
            Renderer renderer = new Renderer();
            if ((y==0 && colhead) || (x==0 && rowhead)) 
               renderer.setFont(headerFont, tpt);
            else renderer.setFont(textFont, tpt);
            if ((x==0 && rowhead) && (rowheaderalign != null)) 
               renderer.setAlignment(rowheaderalign); 
            else if ((y==0 && colhead) && (colheaderalign != null)) 
               renderer.setAlignment(colheaderalign); 
            else renderer.setAlignment(align);
            // Columns beyond the given widths reuse the last width, as the colwidths comment
            // promises.
            Integer colW = validatedCols[Math.min(x, validatedCols.length-1)];
            renderer.setWidth(colW);
            renderer.setMargins(cellinsets);
            renderer.setHtml(celltext);
            renderer.setAllCaps(allcaps);
            renderer.layout(Integer.MAX_VALUE);
            int cellH = 1 + (int)renderer.getHeight();
            // The space's layout is cleared after its height is measured, so nothing is drawn but
            // the row still keeps its height.
            if (cellisempty) renderer.clearLayout();

            // create text block and attach as cell in row
            if (y==0 && colhead)
            {
               rowblock.add(new Text(renderer, headertextColor, 
                     tableinsets.left + sum(validatedCols, x), tableinsets.top, colW, cellH));
               rowblock.bgColor = headerColor;
               // Only the header row carries the top table margin in its height.
               cellH += tableinsets.top;
            }
            else if (x==0 && rowhead)
            {
               rowblock.add(new Text(renderer, headertextColor, 
                     tableinsets.left + sum(validatedCols, x), 0, colW, cellH));
               rowblock.bgColor = headerColor;
            }
            else 
            {
               rowblock.add(new Text(renderer, textColor, 
                     tableinsets.left + sum(validatedCols, x), 0, colW, cellH));
               rowblock.bgColor = even ? evenColor : oddColor;
            }
            maxCellH = Math.max(maxCellH, cellH);
         }

         // set location and create block
         rowblock.x = x; rowblock.y = height; 
         rowblock.width = width; rowblock.height = maxCellH;
         rowblock.validated = true;
         rows[y] = maxCellH;
         height += maxCellH;
         blocks.add(rowblock);
         even = !even;
         if (!rowisempty) lastnonempty = y;
      }

      // set start, end, and header row indicators
      headerRows = startRow = (colhead ? 1 : 0) + (groupHeaders != null ? 1 : 0);
      // endRow is exclusive, so trailing rows whose cells all lack content are dropped from
      // rendering and height.
      endRow = lastnonempty + 1 + (groupHeaders != null ? 1 : 0);

      // update height to reflect end row settings
      for (int r = rows.length-1; r>lastnonempty; r--) height -= rows[r];
   }
   
   /**
    * Resolves cells, colwidths, and column headers against data. <br>
    * Resolves textcolor, headertextcolor, headercolor, oddcolor, evencolor against template and data.
    */
   @Override public void resolve(LayoutTemplate tpt, Resolver data)
   throws CancelledException
   {
      super.resolve(tpt, data);

      // convert string to ArrayList2D
      String[] fields = data.resolveStringArray(cells);
      if (fields.length == 1)
      {
         table = new ArrayList2D<String>(1, 1, fields[0]);
      }
      else table = new ArrayList2D<String>(fields);
      colhead = data.resolveBoolean(colheader);
      rowhead = data.resolveBoolean(rowheader);
      cols = data.resolveIntegerArray(colwidths);

      if (groupheaderspans != null)
      {
         groupHeaderSpans = data.resolveIntegerArray(groupheaderspans);
         if (groupHeaderSpans.length > 0 && groupheaders != null)
            groupHeaders = data.resolveStringArray(groupheaders);
         else groupHeaderSpans = null;
      }

      // deal with table and cell margins
      if (tablemargins != null)
      {
         String[] number = tablemargins.split(",");
         tableinsets = new Insets(
               Integer.parseInt(number[0]), Integer.parseInt(number[1]), 
               Integer.parseInt(number[2]), Integer.parseInt(number[3])
               );
      }
      else tableinsets = new Insets(0,0,0,0);

      if (cellmargins != null)
      {
         String[] number = cellmargins.split(","); 
         cellinsets = new Insets(
               Integer.parseInt(number[0]), Integer.parseInt(number[1]), 
               Integer.parseInt(number[2]), Integer.parseInt(number[3])
               );
      }
      else cellinsets = new Insets(0,0,0,0);
      
      // set the cell margins for the row header column
      if (rowhead) rowHeadMargins = cellinsets.top + "," 
         + (tableinsets.left + cellinsets.left) + "," +
            cellinsets.bottom + "," + cellinsets.right;
      else if (cellmargins == null) rowHeadMargins = "0,0,0,0";
      else rowHeadMargins = cellmargins;
      
      // validate colors at resolve time
      textColor = tpt.getColor(textcolor, data);
      headertextColor = tpt.getColor(headertextcolor, data);
      headerColor = tpt.getColor(headercolor, data);
      oddColor = tpt.getColor(oddcolor, data);
      evenColor = tpt.getColor(evencolor, data);
      colseparationColor = tpt.getColor(colseparationcolor, data);
      rowseparationColor = tpt.getColor(rowseparationcolor, data);
      groupheaderColor = tpt.getColor(groupheadercolor, data);
      
      // validate fonts at resolve time 
      textFont = tpt.getFont(font, data);
      headerFont = tpt.getFont(headerfont, data);
      
      // generate column group headers
      if (groupHeaders != null)
      {
         Rectangle block = new Rectangle();
         block.bgColor = groupheaderColor;
         int spannedCol = 0;
         for (int sp = 0; sp < groupHeaders.length; sp++)
         {
            int spanW = 0;
            for (int k = 0; k < groupHeaderSpans[sp] && spannedCol + k < cols.length; k++)
               spanW += cols[spannedCol + k];

            // create cell for the column header 
            Text cell = createCell(groupHeaders[sp], spanW, headerfont, headertextcolor, 
                  sp == 0 ? rowHeadMargins : cellmargins,
                     colheaderalign==null ? align : colheaderalign);
            cell.resolve(tpt, data);
            block.add(cell);

            // advance to the first column of the next group
            spannedCol += groupHeaderSpans[sp];
         }
         blocks.add(block);
      }   
      
      // loop over rows
      int lastnonempty = 0;
      for (int row = 0; row < table.getRowCount(); row++)
      {
         Rectangle block = new Rectangle();
         boolean rowisempty = true;
         for (int col = 0; col < table.getColumnCount(); col++)
         {
            // decide which interpolations to use for this cell
            String fontStr, colorStr; 
            if ((row==0 && colhead) || (col==0 && rowhead)) fontStr = headerfont;
            else fontStr = font;
            if (((col==0 && rowhead) || (row==0 && colhead)) && 
                  (headertextcolor != null)) colorStr = headertextcolor;
            else colorStr = textcolor;

            // pick the alignment for this cell
            String align = this.align;
            if ((col==0 && rowhead) && (rowheaderalign != null)) align = rowheaderalign; 
            else if ((row==0 && colhead) && (colheaderalign != null)) align = colheaderalign; 
            
            // Without any colwidths the unscaled width falls back to 75 for every column;
            // validate() rescales later.
            Integer cW = cols.length > 0 ? cols[Math.min(col, cols.length-1)] : 75;
            Text cell = createCell(table.get(row, col), cW, fontStr, colorStr, 
                  col == 0 ? rowHeadMargins : cellmargins,
                     align);

           // resolve text and create block
            cell.resolve(tpt, data);
            if (HtmlUtils.hasContent(cell.content)) rowisempty = false;
            else cell.content = "<html>&nbsp;";
            block.add(cell);

            // deal with background
            if (col==0 && rowhead) cell.bgColor = headerColor;
            else if (row==0 && colhead) block.bgColor = headerColor;
         }

         // add block
         blocks.add(block);
         if (!rowisempty) lastnonempty = row;
      }

      // set start, end, and header row indicators
      headerRows = startRow = (colhead ? 1 : 0) + (groupHeaders != null ? 1 : 0);
      // endRow is exclusive and stops after the last row that had any content; trailing empty rows
      // are never rendered.
      endRow = lastnonempty + 1 + (groupHeaders != null ? 1 : 0);
   }

      // extract setting initializations that are common to all cells
      private Text createCell(String value, int width, String font, String color, 
         String margins, String align)
      {
         Text cell = new Text(value, 0, 0, font);
         cell.width = width;
         cell.align = align;
         cell.allcaps = this.allcaps;
         cell.margins = margins;
         cell.color = color;
         return cell;
      }

      @Override public Validation<? extends Table> validate(
            int maxW, int maxY, boolean mustSplit, boolean canSplit)
      {
         // A validated table is returned as is, so repeated layout calls do not rescale or
         // re-split it.
         if (validated) return new Validation<Table>(this);
         int y = this.y;

         // validate width
         if (width < 1) width=maxW - this.x + width;

         // available width for cells
         int availW = width - tableinsets.left - tableinsets.right;
         // Height restarts from the vertical margins and grows with every row validated below.
         height = this.tableinsets.top + this.tableinsets.bottom;

         // scale widths of columns appropriately
         if (cols.length > 0)
         {
            double scalar = (double)availW / (double)sum(cols);
            validatedCols = new Integer[cols.length];
            for (int i = 0; i < cols.length; i++)
               validatedCols[i] = (int) (scalar * cols[i]);
         }
         else
         {
            validatedCols = new Integer[] { 
               availW / this.table.getColumnCount()
            };
         }

         // deal with groupings
         int row = 0;
         if (this.groupHeaders != null)
         {
            Rectangle block = blocks.get(row++);
            int spannedCol = 0;
            // The array is sized by the block's cell count; it is assumed to have one cell per
            // group header.
            Integer[] gWidths = new Integer[block.size()];
            for (int sp = 0; sp < this.groupHeaders.length; sp++)
            {
               int spanW = 0;
               for (int k = 0; k < this.groupHeaderSpans[sp] && spannedCol + k < this.cols.length; k++)
                  spanW += validatedCols[spannedCol + k];
               gWidths[sp] = spanW;
               spannedCol += this.groupHeaderSpans[sp];
            }
            this.height += validateRow(block, gWidths, y, tableinsets.top);
         }

         // deal with column heading if present
         this.rows = new Integer[this.table.getRowCount()];
         if (this.colhead)
         {
            int h = validateRow(blocks.get(row++), validatedCols, y + this.height, tableinsets.top);
            this.rows[0] = h;
            this.height += h;
         }

         for (int r = startRow; r < endRow; r++)
         {
            // get dimensions of table row
            int h = validateRow(blocks.get(r), validatedCols, y + this.height, 0);
            // rows is sized by table row count but blocks has one extra entry when group headers
            // exist, so the block index r is shifted back by one to get the table row.
            this.rows[r - (this.groupHeaders!=null ? 1 : 0)] = h;
            this.height += h;
            
            // don't split table if it doesn't support it 
            if (y + this.height > maxY)
            {  
               // Splitting is allowed only once at least one body row already fits (r past
               // startRow) with canSplit, or whenever mustSplit is set; otherwise an empty
               // validation is returned so the caller can place the table elsewhere.
               if (r!=startRow && canSplit || mustSplit)
               {
                  // split it across rows
                  Table split = (Table)autoCopyFields(true);
                  // The copy keeps rows before r and is marked validated; this table continues
                  // from row r, so the overflowing row is laid out again on the next validate
                  // call.
                  split.endRow = r; this.startRow=r;
                  split.validated = true;
                  return new Validation<Table>(split, false);
               }
               else return new Validation<Table>(null);
            }
         }

         validated = true;
         return new Validation<Table>(this);
      }

      /** Validate a single row and set row offsets relative to table. */
      private int validateRow(Rectangle rowblock, Integer[] cols, int y, int toppad)
      {
         // Every row must have at least one cell per width; extra cells take the last width.
         assert rowblock.size() >= cols.length;

         // start first block at left table margin or zero 
         int x = !rowhead ? tableinsets.left : 0, rowH = 0;

         // loop over blocks (cells)
         for (int i = 0; i < rowblock.size(); i++)
         {
            // validate cell and get its dimensions
            assert rowblock.get(i) instanceof Text;
            Text cellblock = (Text) rowblock.get(i);
            cellblock.setWidth(cols[Math.min(i, cols.length - 1)]);
            cellblock.setX(x);
            // With a row header, the first cell starts at zero and absorbs the left table margin
            // into its width instead of starting at the margin.
            if (i==0 && rowhead) cellblock.setWidth(cellblock.getWidth() + tableinsets.left);
            cellblock.setY(toppad);
            cellblock.validate(width, Integer.MAX_VALUE, false, false);
            rowH = Math.max(rowH, cellblock.getHeight());
            x += cellblock.getWidth();
         }

         // align block to final values
         rowblock.height = rowH + toppad; rowblock.x = this.x; rowblock.y = y;
         rowblock.width = this.width; rowblock.validated = true;
         return rowblock.height;
      }

      @Override public void render(Graphics2D g, LayoutTemplate tpt, int pageH)
      {
         // no rows to draw
         if (blocks.size()==0) return;

         int y = this.y;
         int row;
         for (row = 0; row < headerRows; row++)
         {
            Rectangle block = blocks.get(row);
            block.y = y;
            block.render(g, tpt, width);
            y += block.height;
         }

         for (row = startRow; row < endRow; row++)
         {
            Rectangle block = blocks.get(row);
            block.y = y;
            // Stripe colour depends on position within the visible range, not the absolute row
            // index, so each split part starts its striping the same way. With colhead the parity
            // test flips to keep the stripe pattern consistent.
            block.bgColor = (row - startRow) % 2 == (colhead ? 1 : 0) ? evenColor : oddColor;
            block.render(g, tpt, width);
            y += block.height;
         }

         if (this.colseparation > 0)
         {
            int groupCol = 0, group = 0;
            g.setColor(this.colseparationColor);

            for (int col = 1; col < validatedCols.length; col++)
            {
               // endy is passed to fillRect as a height, not an end coordinate: the drawn rows'
               // total span less the bottom table margin.
               int starty = this.y, endy = y - this.y - tableinsets.bottom;

               // adjust for differences in column header group spans
               if (this.groupHeaders != null)
               {
                  // When col reaches the end of the current group span, the separator runs through
                  // the group header too; inside a group the line starts below the group-header
                  // block so it does not cut through the group label.
                  if (col - groupCol == this.groupHeaderSpans[group]) 
                  {
                     groupCol = col;
                     group++;
                  }
                  else 
                  {
                     // blocks.get(0) is the group-header block here, since groupHeaders is
                     // non-null only when that block was added first.
                     starty += blocks.get(0).height;
                     endy -= blocks.get(0).height;
                  }
               }
               // The separator is centred on the column boundary: half its width falls on each
               // side.
               g.fillRect(this.x + tableinsets.left + sum(validatedCols, col) - this.colseparation / 2, 
                     starty, this.colseparation, endy);
            }
         }

         if (this.rowseparation > 0)
         {
            g.setColor(this.rowseparationColor);

            // deal with column headings
            if (rowseparationinheader)
            {
               for (row = 0; row < headerRows; row++)
               {
                  Rectangle block = blocks.get(row);
                  g.fillRect(this.x + tableinsets.left, 
                        block.y+block.height - this.rowseparation / 2, 
                        width - tableinsets.left - tableinsets.right, this.rowseparation);                  
               }
            }
            
            // deal with rest of table
            for (row = startRow; row < endRow - 1; row++)
            {
               Rectangle block = blocks.get(row);
               g.fillRect(this.x + tableinsets.left, 
                     block.y+block.height - this.rowseparation / 2, 
                     width - tableinsets.left - tableinsets.right, 
                     this.rowseparation);
            }
         }
      }

      @Override public int getMaxX(){ return x + width ;};
      @Override public int getMaxY(){ return y + height; };

      private int sum(Integer[] table)
      {
         int sum = 0;
         // Null entries in the array would throw on unboxing.
         for (int i : table) sum += i;
         return sum;
      }

      private int sum(Integer[] table, int to)
      {
         int sum = 0;
         // Sums widths of the columns before index to, so this gives a column's left offset; an
         // index past the end sums all entries.
         for (int i = 0; i < to && i < table.length; i++)
            sum += table[i];
         return sum;
      }

      @Override protected SplitResult<Table> 
      splitImpl(int h, LayoutTemplate tpt, boolean rowpossiblesplit)
      {
         // make a copy of this table
         Table t1 = this.copyAll(); t1.computeHeight();
         Table t2 = t1.doSplit(h);

         // When no body row fits in the first part, it either takes one row anyway (if a row may
         // be split further) or is dropped entirely.
         if (t1.startRow==t1.endRow)
         {
            if (rowpossiblesplit)
            {
               // no row fits, so move one row into the first part
               t1.endRow++; t2.startRow++;
               t1.computeHeight(); t2.computeHeight();
            }
            else t1 = null;
         }
         // An empty second part is dropped; otherwise it is placed directly below the first part.
         if (t2.startRow==t2.endRow)
            t2 = null;
         else if (t1 != null) t2.setY(t1.getMaxY());
         
         return new SplitResult<Table>(t1, t2);
      }

      private Table doSplit(int h)
      {
         Table t2 = this.copyAll();
         int end = this.endRow;
         // The first part ends at the row that crosses height h; that row becomes the second
         // part's first row.
         this.endRow = rowIndexAt(h);
         this.computeHeight();
         t2.startRow = this.endRow;
         // The second part runs to the original end row of this table.
         t2.endRow = end;
         t2.computeHeight();
         return t2;
      }

      private Table copyAll()
      {
         // copy of table
         return (Table)super.copy();
      }

      /**
       * Sums the heights of the header rows (column header and group headers) and of the visible rows.
       */
      private void computeHeight()
      {
         this.height = 0;
         if (this.colhead || this.groupHeaders != null)
         {
            // Header block heights are counted when a column header or a group-header block
            // exists.
            for (int i = 0; i < this.headerRows; i++)
            {
               Rectangle block = blocks.get(i);
               this.height += block.height; 
            }
         }
         for (int i = startRow; i < endRow; i++)
         {
            Rectangle block = blocks.get(i);
            this.height += block.height; 
         }
      }

      /** Find the row index at given height relative to the top of the table. */
      public int rowIndexAt(int h)
      {
         int H = 0;
         if (this.colhead || this.groupHeaders != null)
         {
            for (int i = 0; i < this.headerRows; i++)
            {
               Rectangle block = blocks.get(i);
               H += block.height; 
            }
         }
         for (int i = startRow; i < endRow; i++)
         {
            Rectangle block = blocks.get(i);
            H += block.height; 
            // Returns the first row whose bottom lies below h; if every row fits, endRow is
            // returned.
            if (h<H) return i;
         }
         return endRow;
      }
}
