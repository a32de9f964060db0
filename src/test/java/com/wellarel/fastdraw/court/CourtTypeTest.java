package com.wellarel.fastdraw.court;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNotNull;

import com.wellarel.fastdraw.sport.hockey.court.HockeyRink;
import com.wellarel.fastdraw.sport.hockey.court.HockeyRinkFactory;
import com.wellarel.fastdraw.sport.lacrosse.court.LacrosseField;
import com.wellarel.fastdraw.sport.lacrosse.court.LacrosseFieldFactory;
import com.wellarel.fastdraw.sport.soccer.court.SoccerField;
import com.wellarel.fastdraw.sport.soccer.court.SoccerFieldFactory;
import com.wellarel.fastdraw.sport.volleyball.court.VolleyballCourt;
import com.wellarel.fastdraw.sport.volleyball.court.VolleyballCourtFactory;

import java.util.ArrayList;
import java.util.List;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

/**
 * A court of each court type, written as in a project file and read back through its sport's
 * factory. Basketball and football courts are read back in their own sports' tests.
 */
public class CourtTypeTest {

    @DataProvider
    public Object[][] courtTypes() {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (HockeyRink.Pitch pitch : HockeyRink.Pitch.values())
            rows.add(new Object[] { new HockeyRinkFactory(), pitch });
        for (LacrosseField.Pitch pitch : LacrosseField.Pitch.values())
            rows.add(new Object[] { new LacrosseFieldFactory(), pitch });
        for (VolleyballCourt.Pitch pitch : VolleyballCourt.Pitch.values())
            rows.add(new Object[] { new VolleyballCourtFactory(), pitch });
        for (SoccerField.Pitch pitch : SoccerField.Pitch.values())
            rows.add(new Object[] { new SoccerFieldFactory(), pitch });
        return rows.toArray(new Object[rows.size()][]);
    }

    @Test(dataProvider = "courtTypes")
    public void courtIsReadBackAsItsType(AbstractCourtFactory<?> factory, CourtType type) {
        Court court = factory.create(type);
        assertNotNull(court, type.name());
        assertEquals(court.getClass().getSimpleName(), type.name() + factory.getCourtSuffix());

        Court read = factory.read(court.getBytes());
        assertEquals(read.getClass(), court.getClass());
        assertEquals(((CommonCourt) read).getPitch(), type);
    }

    /**
     * Positions snap to the grid counted from the court's origin, and the volleyball court draws
     * its grid from its corner, whose side zone and service zone differ in size.
     */
    @Test
    public void volleyballOriginIsTheCourtCorner() {
        CommonCourt court = (CommonCourt) new VolleyballCourtFactory().create(VolleyballCourt.Pitch.NCAA);
        assertEquals(court.getOriginX(), court.getFieldOfPlayRectangle().getX());
        assertEquals(court.getOriginY(), court.getFieldOfPlayRectangle().getY());
    }
}
