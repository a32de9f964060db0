/*
 * Rebuilds a FootballField from the binary record that FootballField.write produces, and maps each
 * type code to its subclass. read first chooses the subclass from the type code, then fills in the
 * view settings in the order write emitted them.
 */
package com.wellarel.fastdraw.sport.football.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.court.AbstractCourtFactory;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;

public class FootballFieldFactory extends AbstractCourtFactory<FootballField>
{

    protected String getCourtSuffix()
    {
        return "FootballField";
    }

    public FootballField read(DataInputStream stream)
        throws IOException
    {
        int version = stream.readByte();
        // Versions above 2 are rejected. Version 1 records lack positionScale, so those fields
        // keep the default of 1.
        if (version > 2)
            throw new IOException("Wrong field version.");
        short type = stream.readShort();
        FootballField field = create(type);
        // Java evaluates the arguments left to right, so the four doubles fill x, y, width and
        // height in the order write() emitted them.
        field.subcourt =
            new Rectangle2D.Double(stream.readDouble(), stream.readDouble(), stream.readDouble(),
                stream.readDouble());
        field.lineOfScrimmage = stream.readDouble();
        field.ballLocation = stream.readDouble();
        if (version > 1)
            field.positionScale = stream.readDouble();

        BitInteger bits = new BitInteger(stream.readInt());
        field.showHashMarks = bits.isBit(0);
        field.showYardLines = bits.isBit(1);
        field.showNumbers = bits.isBit(2);
        field.show5YardLines = bits.isBit(3);
        return field;
    }


    public static FootballField create(int type)
    {
        switch (type)
        {
            case FootballField.FIELD_CFL: return new CFLFootballField();
            case FootballField.FIELD_HIGHSCHOOL: return new HighSchoolFootballField();
            case FootballField.FIELD_NCAA: return new NCAAFootballField();
            case FootballField.FIELD_YOUTH_60: return new Youth60FootballField();
            case FootballField.FIELD_YOUTH_80: return new Youth80FootballField();
            // FIELD_NFL falls through to this default, as does any unrecognised type code.
            default: return new NFLFootballField();
        }
    }
}
