package com.wellarel.commons.print;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.license.License;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.simpleframework.xml.core.Persister;

public class TemplateManager {

  /**
   * Contains the root folder for the master templates.
   */
  File masterTemplatesFolder;

  /**
   * Contains the root folder for global templates elements.
   */
  File globalFolder;

  /**
   * Placeholder folder used when the templates are missing.
   */
  File missingTemplatesPlaceholder;

  /**
   * Used by {@link #getLayoutTemplate(File)} to find and load layout template files.
   */
  Class<? extends LayoutTemplate> templateClass;

  /**
   * Instantiates a TemplateManager.
   *
   * @param basePath The base path above the master templates directory.
   * @param masterTemplateDirName The name of the master templates directory.
   * @param templateClass The LayoutTemplate derivative class used to load layout template files.
   */
  public TemplateManager(String basePath, String masterTemplateDirName,
      Class<? extends LayoutTemplate> templateClass) {
    masterTemplatesFolder = new File(basePath, masterTemplateDirName);
    globalFolder = new File(masterTemplatesFolder, "global");
    missingTemplatesPlaceholder = new File(masterTemplatesFolder, "Missing");
    this.templateClass = templateClass;
  }

  /**
   * @return The root folder containing the master templates.
   */
  public File getMasterTemplatesFolder() {
    return masterTemplatesFolder;
  }

  /**
   * @return The root folder containing global template elements.
   */
  public File getGlobalFolder() {
    return globalFolder;
  }

  /**
   * <p>Returns the file that matches the given name based on the prescribed search order and the current folder. This file
   * may reside in a closer folder that overrides files of the same name that reside in the parent folders. The order of
   * precedence is:</p>
   * <ol>
   * <li>The current folder</li>
   * <li>The parent folder</li>
   * <li>The global folder</li>
   * <li>The master templates folder</li>
   * <li>An absolute path as the name</li>
   * </ol>
   *
   * @param name The file name (or absolute path if files are not found) to search for.
   * @param currentFolder The current template folder, used as the basis for the search.
   *
   * @return The file instance corresponding to the specified name, or null if no such file is found.
   */
  public File getFile(String name, File currentFolder) {
    // look in the current folder
    File file = new File(currentFolder, name);
    if (file.exists() && file.canRead()) {
      return file;
    }

    // look in the parent folder from the current folder
    file = new File(currentFolder.getParent(), name);
    if (file.exists() && file.canRead()) {
      return file;
    }

    // look in the global folder
    file = new File(globalFolder, name);
    if (file.exists() && file.canRead()) {
      return file;
    }

    // look in the master templates folder
    file = new File(masterTemplatesFolder, name);
    if (file.exists() && file.canRead()) {
      return file;
    }

    // look in the folder relative to the application
    file = new File(name);
    if (file.exists() && file.canRead()) {
      return file;
    }

    return null;
  }

  /**
   * @return A vector containing all of the TTF file names found in the global folder.
   */
  public Vector<String> getGlobalFonts() {
    Vector<String> results = new Vector<String>();

    String[] filenames = getGlobalFolder().list();
    if (filenames == null) {
      return results;
    }
    for (String filename : filenames) {
      if (filename.toUpperCase().endsWith(".TTF")) {
        results.add(filename);
      }
    }

    return results;
  }

  /**
   * A style object associates a preview image with a given template folder.
   */
  public static class Style {

    // Members

    private File dir;

    private ImageIcon preview;

    private Template template;

    // Methods

    public Style(File dir, Template template) {
      this.template = template;
      this.dir = dir;
      try {
        this.preview = new ImageIcon(new File(dir, "preview.png").getAbsolutePath());
        if (preview.getIconHeight() > 125) {
          preview = new ImageIcon(preview.getImage().getScaledInstance(
              (int) (preview.getIconWidth() * 125.0 / preview.getIconHeight()), 125,
              Image.SCALE_SMOOTH));
        }
      } catch (Exception e) {
        // Failed to find or load the preview image
      }
    }

    public String toString() {
      if (License.getInstance().getProduct() == Product.FASTDRAW) {
        return getCompoundName();
      } else {
        return dir.getName();
      }
    }

    public String getCompoundName() {
      return template.getName() + (template.size() > 1 ? " - " + dir.getName() : "");
    }

    public File getDir() {
      return dir;
    }

    public ImageIcon getPreview() {
      return preview;
    }

    public Template getTemplate() {
      return template;
    }

  }

  /**
   * A template is a set of styles.
   */
  public static class Template extends Vector<Style> {

    // Members

    private String name;

    // Methods

    public Template(String name) {
      this.name = name;
    }

    public String toString() {
      return name;
    }

    public String getName() {
      return name;
    }

  }

  boolean didError = false;

  /**
   * Lists the master templates folder as one Template per subfolder and one Style per
   * sub-subfolder. "global", "California" and dot-prefixed entries are skipped. If the folder
   * cannot be listed, the result holds a single "Missing Templates" entry pointing at the
   * placeholder folder.
   */
  public Vector<Template> loadTemplates() {
    String[] folders = this.masterTemplatesFolder.list(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        if ("global".equals(name) || "California".equals(name)
            || name.startsWith(".")) {
          return false;
        } else {
          return true;
        }
      }
    });

    Vector<Template> templates = new Vector<Template>();
    if (folders != null) {
      // Sorting keeps the template order alphabetical and stable, since File.list gives no
      // guaranteed order.
      Arrays.sort(folders);
      for (String folder : folders) {
        File dir = new File(this.masterTemplatesFolder, folder);
        Template template = new Template(folder);
        templates.add(template);

        File[] dirs = dir.listFiles();
        if (dirs != null) {
          // A folder named "Custom", in any case, always sorts after every other style. The rest
          // sort case-insensitively by name.
          Arrays.sort(dirs, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
              if ("Custom".equalsIgnoreCase(file1.getName())) {
                return 1;
              } else if ("Custom".equalsIgnoreCase(file2.getName())) {
                return -1;
              } else {
                return file1.getName().compareToIgnoreCase(file2.getName());
              }
            }

          });
          for (File subdir : dirs) {
            // Plain files and hidden dot-folders inside a template folder are not styles.
            if (subdir.isDirectory() && !subdir.getName().startsWith(".")) {
              template.add(new Style(subdir, template));
            }
          }
        }
      }
    } else {
      // The warning dialog is shown at most once per manager, even though every later call still
      // returns the placeholder template.
      if (!didError) {
        JOptionPane.showMessageDialog(Commons.getAppFrame(),
            "WARNING: The Printing Templates are missing or corrupted. Please contact technical support for assistance.",
            Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
        didError = true;
      }
      Template template = new Template("Missing Templates");
      // The placeholder Style's folder is the exact File instance that getLayoutTemplate compares
      // by reference to build the error template.
      template.add(new Style(this.missingTemplatesPlaceholder, template));
      templates.add(template);
    }
    return templates;
  }

  /**
   * <p>Reads a specific template/style combination rather than the entire list of choices.</p>
   *
   * @param templateName The template name.
   * @param styleName The style name.
   *
   * @return A Style instance that should be populated with the folder name and preview image. Callers of this method
   * are cautioned against persisting this Style instance as there is no guarantee the preview image is properly read
   * from the template folder at this time.
   */
  public Style loadTemplateStyle(String templateName, String styleName) {
    File file = new File(new File(masterTemplatesFolder, templateName), styleName);
    Template template = new Template(templateName);

    // Populate it with the style
    Style style = new Style(file, template);
    template.add(style);

    // Give back the style instance
    return style;
  }

  /**
   * This method allows Persister schema classes to be added, therefore allowing custom objects to be used in
   * templates.
   *
   * @param packageNames A list of package names that contain classes with custom tags.
   */
  public void addTemplateClassPackages(String... packageNames) {
    TemplatePersister.addSchemaClassPackages(packageNames);
  }

  /**
   * A cached layout template with the timestamps of its template file and base file.
   */
  private static class CacheItem {

    long timestamp;

    long baseTimestamp;

    LayoutTemplate template;

    private CacheItem(LayoutTemplate template, long timestamp, long baseTimestamp) {
      this.baseTimestamp = baseTimestamp;
      this.template = template;
      this.timestamp = timestamp;
    }

  }

  private Map<File, CacheItem> templateCache = new HashMap<File, CacheItem>();

  public LayoutTemplate getLayoutTemplate(File folder) {
    return getLayoutTemplate(folder, null);
  }

  public LayoutTemplate getLayoutTemplate(File folder, String xml) {
    // The comparison is by reference, so only the placeholder instance created in the constructor
    // matches. A different File with the same path does not.
    if (folder == this.missingTemplatesPlaceholder) {
      try {
        LayoutTemplate template = this.templateClass.newInstance();
        return template.initErrorTemplate(
            "<p>The printing templates are missing or corrupted.  Please contact Technical Support for assistance.</p>");
      } catch (Exception e) {
        JOptionPane.showMessageDialog(Commons.getAppFrame(),
            "The printing templates are missing or corrupted.  Please contact Technical Support for assistance.",
            Commons.getAppName(),
            JOptionPane.ERROR_MESSAGE);
        return null;
      }
    }

    // The template file is found through getFile's search order, so a style folder without its own
    // template.xml inherits one from its parent, global or master folder.
    File templateFile = getFile("template.xml", folder);

    // Check the cache
    CacheItem item = this.templateCache.get(folder);
    // A cached template is reused only for file-based loads whose template.xml timestamp is
    // unchanged. Passing xml text always forces a fresh parse.
    if (item != null && xml == null && templateFile != null
        && item.timestamp == templateFile.lastModified()) {

      // Ensure parent file still valid
      File baseFile = item.template.base == null ? null : getFile(item.template.base, folder);
      // If the base file has vanished, the cached template is still returned. It is re-read only
      // when the base file exists with a different timestamp.
      if (baseFile == null || item.baseTimestamp == baseFile.lastModified()) {
        return item.template;
      }
    }

    Persister persister = new TemplatePersister();
    try {
      LayoutTemplate template = null;
      if (xml != null) {
        template = persister.read(this.templateClass, xml);
      } else {
        template = persister.read(this.templateClass, templateFile);
      }

      // Apply base template if one is identified.
      File baseFile = template.base == null ? null : getFile(template.base, folder);
      if (baseFile != null) {
        LayoutTemplate base = persister.read(this.templateClass, baseFile);
        // The base file is parsed separately and merged into the template read from the folder or
        // xml.
        base.addTo(template);
      }

      // Establish defaults
      if (template.pagewidth == null) {
        template.pagewidth = 612; // Letter width
      }
      if (template.pageheight == null) {
        template.pageheight = 792; // Letter height
      }
      if (template.topicgap == null) {
        template.topicgap = 0;
      }
      if (template.columngap == null) {
        template.columngap = 0;
      }
      if (template.orientation == null) {
        template.orientation = "Portrait";
      }

      // Shift dimensions for landscape orientation
      if ("Landscape".equalsIgnoreCase(template.orientation)) {
        Integer temp = template.pageheight;
        template.pageheight = template.pagewidth;
        template.pagewidth = temp;
      }

      // Ensure the template knows its folder and manager 
      template.setTemplateFolder(folder);
      template.setTemplateManager(this);

      // Add to the cache
      if (xml == null) {
        this.templateCache.put(folder,
            new CacheItem(template, templateFile.lastModified(), baseFile == null ? 0 : baseFile.lastModified()));
      }

      return template;
    } catch (Exception e) {
      new UnhandledExceptionHandler().uncaughtException(e);
      try {
        LayoutTemplate template = this.templateClass.newInstance();
        template.initErrorTemplate(
            "<p>An error occurred while processing the template.  Please contact Technical Support for assistance.  The error message below will help them diagnose the problem.</p><p>"
                + e.getClass().getName() + ": " + e.getMessage() + "</p>");
        return template;
      } catch (Exception ee) {
        JOptionPane.showMessageDialog(Commons.getAppFrame(),
            "Exception while parsing template \n" + e.getClass().getName()
                + "\n" + e.getMessage(),
            Commons.getAppName(),
            JOptionPane.ERROR_MESSAGE);
        new UnhandledExceptionHandler().uncaughtException(ee);
        return null;
      }
    }
  }

  /**
   * Buffer size used for both the download and the unzip copy loops.
   */
  private static final int BUFFER_SIZE = 9000;

  /**
   * <p>Downloads the template zip file from the given url, with the zip file name appended, and unzips it into the
   * parent folder of the master templates folder. This operation is not performed if the zip file already exists or if
   * a "buildTemplatesZip.bat" file resides in the parent folder of the master templates folder.</p>
   *
   * @param url The url at which to find the template zip file.
   * @param templateZipFilename The name of the template zip file.
   */
  public void updateTemplates(String url, String templateZipFilename) {
    InputStream inputStream = null;
    OutputStream outputStream = null;

    // Resolve the full path to the templates zip file
    File parent = this.masterTemplatesFolder.getParentFile();
    File batchFile = new File(parent, "buildTemplatesZip.bat");
    // The presence of this batch file marks a folder where templates are built locally, so nothing
    // is downloaded over them.
    if (batchFile.exists()) {
      return;
    }
    File zipFile = new File(parent, templateZipFilename);
    // An existing zip means an update already happened, so a failed or partial extract is not
    // retried unless the zip is deleted.
    if (zipFile.exists()) {
      return;
    }

    // Download the zip file
    try {
      // The zip file name is appended directly to the url, so the url must end with its own
      // separator.
      inputStream = new URL(url + zipFile.getName()).openStream();
      outputStream = new FileOutputStream(zipFile);
      byte[] buffer = new byte[BUFFER_SIZE];
      int count;
      while ((count = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, count);
      }
      outputStream.flush();
      outputStream.close();
      inputStream.close();

      // Unzip the content
      String rootPath = new File(parent, "").getCanonicalPath() + File.separator;
      ZipFile zip = new ZipFile(zipFile);
      Enumeration entries = zip.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = (ZipEntry) entries.nextElement();
        if (entry.isDirectory()) {
          new File(parent, entry.getName()).mkdirs();
          continue;
        } else {
          File newFile = new File(parent, entry.getName());

          // Skip entries that would be written outside the parent folder
          if (!newFile.getCanonicalPath().startsWith(rootPath)) {
            continue;
          }

          // Ensure the folders of the entry exist
          newFile.getParentFile().mkdirs();

          inputStream = new BufferedInputStream(zip.getInputStream(entry));
          // Existing files are replaced, so extracted templates overwrite local edits of the same
          // name.
          if (newFile.exists()) {
            newFile.delete();
          }
          OutputStream entryStream = new BufferedOutputStream(
              new FileOutputStream(newFile), BUFFER_SIZE);
          while ((count = inputStream.read(buffer)) != -1) {
            entryStream.write(buffer, 0, count);
          }
          entryStream.flush();
          entryStream.close();
          inputStream.close();
        }
      }
    } catch (IOException e) {
      // Close the streams and remove the downloaded zip file
      try {
        inputStream.close();
      } catch (Exception e2) {
        // Ignored
      }
      try {
        outputStream.close();
      } catch (Exception e2) {
        // Ignored
      }
      // On any I/O error the zip is removed so the next call tries the download again. Either
      // stream may still be null here, which the inner catches absorb.
      zipFile.delete();
    }
  }

}
