package com.wellarel.fastdraw.position;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNotNull;
import static org.testng.Assert.assertNull;

import java.awt.Color;

import org.testng.annotations.Test;

public class PositionsTest {

    /**
     * A stored record of a position the set has no default for is taken whole, so every field
     * must survive write and read.
     */
    @Test
    public void positionRecordIsReadBackWhole() {
        FootballPositions football = new FootballPositions();
        Position qb = football.getPosition(Position.Name.Quarterback);
        qb.setActive(false);
        qb.setSort((short) 7);
        qb.setShading(Position.Shading.Fill_Left);
        qb.setShColor(new Color(0x80102030, true));

        Positions generic = new GenericPositions(football.getPositionsBytes());
        assertNull(new GenericPositions().getPosition(Position.Name.Quarterback));
        Position read = generic.getPosition(Position.Name.Quarterback);
        assertEquals(read.getId(), qb.getId());
        assertEquals(read.isActive(), false);
        assertEquals(read.getSort(), 7);
        assertEquals(read.getUnit(), Position.Unit.Offense);
        assertEquals(read.getText(), qb.getText());
        assertEquals(read.getShape(), qb.getShape());
        assertEquals(read.getShading(), Position.Shading.Fill_Left);
        assertEquals(read.getFgColor(), qb.getFgColor());
        assertEquals(read.getBgColor(), qb.getBgColor());
        assertEquals(read.getShColor(), new Color(0x80102030, true));
        assertEquals(read.getType(), qb.getType());
    }

    /**
     * Flipping a football unit renames each player to its flip and looks that position up, so
     * every flip must be a football position of the same unit that flips back.
     */
    @Test
    public void footballFlipsArePairsWithinAUnit() {
        FootballPositions football = new FootballPositions();
        for (Position position : football) {
            if (position == null)
                continue;
            Position.Name flip = football.getFlip(position.getName());
            if (flip == null)
                continue;
            assertNotNull(football.getPosition(flip), flip.name());
            assertEquals(football.getPosition(flip).getUnit(), position.getUnit());
            assertEquals(football.getFlip(flip), position.getName());
        }
    }

    /** Sorting by a column puts the set's empty slots last. */
    @Test
    public void sortKeepsEmptySlotsLast() {
        FootballPositions football = new FootballPositions();
        football.sort(PositionsComparator.Sort.Name, true);
        Position[] sorted = football.getPositionArray();
        assertNotNull(sorted[0]);
        assertNull(sorted[sorted.length - 1]);
        assertEquals(football.getPosition(Position.Name.Quarterback).getName(), Position.Name.Quarterback);
    }
}
