/*
 * Builds football's default roster of 30 positions and the left/right pairing used when a
 * formation is mirrored. getDefaultPositions fills a fresh array slot by slot, keyed by each
 * Position.Name's ordinal, and leaves every name that is not a football position as null. getFlip
 * is a plain lookup with no state of its own, so the two methods can be called in any order.
 * Across the roster, labels are chosen per unit and some repeat, so a position is identified by
 * its Name, never by its label.
 */
package com.wellarel.fastdraw.position;

import java.awt.Color;

/**
 * Default position set for football diagrams, grouped in offense, defense and special teams, which
 * also maps each left-side position to its right-side counterpart when a unit is flipped.
 */
public class FootballPositions extends Positions {

    /**
     * Adds no fields or set-up of its own, so everything the set holds comes from Positions.
     */
    public FootballPositions() {
    }

    /**
     * Passes the bytes to the Positions constructor unchanged; this subclass adds no reading
     * logic.
     */
    public FootballPositions(byte[] bytes) {
        super(bytes);
    }

    /**
     * Returns an array indexed by Position.Name ordinal and sized to Position.NameList; names that
     * are not football positions stay null.
     */
    public Position[] getDefaultPositions() {
        // Every slot starts null and only the 30 names assigned below are filled, so a caller
        // looking up any other name gets null. Colour, shading and the fifth argument are the same
        // for all 30 entries; only the first flag, label, shape, unit and type differ between
        // them.
        Position[] positions = new Position[Position.NameList.size()];

        // Offense: the center is the square, as usual on football diagrams; the others are circles.
        positions[Position.Name.Center.ordinal()] = new Position(true, Position.Name.Center, Position.Unit.Offense, "C", true, Position.Shape.Square, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Linemen);
        // The guards and tackles share the Linemen type with the center, so grouping by Type puts
        // the five interior offensive players together.
        positions[Position.Name.Left_Guard.ordinal()] = new Position(true, Position.Name.Left_Guard, Position.Unit.Offense, "LG", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Linemen);
        positions[Position.Name.Right_Guard.ordinal()] = new Position(true, Position.Name.Right_Guard, Position.Unit.Offense, "RG", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Linemen);
        positions[Position.Name.Left_Tackle.ordinal()] = new Position(true, Position.Name.Left_Tackle, Position.Unit.Offense, "LT", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Linemen);
        positions[Position.Name.Right_Tackle.ordinal()] = new Position(true, Position.Name.Right_Tackle, Position.Unit.Offense, "RT", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Linemen);
        // The tight end is typed Receivers together with X and Z, not Linemen, even though it is
        // labelled with a letter like the other two.
        positions[Position.Name.Tight_End.ordinal()] = new Position(true, Position.Name.Tight_End, Position.Unit.Offense, "Y", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Receivers);
        positions[Position.Name.Split_End.ordinal()] = new Position(true, Position.Name.Split_End, Position.Unit.Offense, "X", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Receivers);
        positions[Position.Name.Flanker.ordinal()] = new Position(true, Position.Name.Flanker, Position.Unit.Offense, "Z", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Receivers);
        // Slot_Receiver and Halfback are the only offense entries whose first argument is false,
        // so 11 of the 13 offense positions have it true.
        positions[Position.Name.Slot_Receiver.ordinal()] = new Position(false, Position.Name.Slot_Receiver, Position.Unit.Offense, "S", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Receivers);
        positions[Position.Name.Quarterback.ordinal()] = new Position(true, Position.Name.Quarterback, Position.Unit.Offense, "Q", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Backs);
        positions[Position.Name.Halfback.ordinal()] = new Position(false, Position.Name.Halfback, Position.Unit.Offense, "H", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Backs);
        positions[Position.Name.Tailback.ordinal()] = new Position(true, Position.Name.Tailback, Position.Unit.Offense, "T", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Backs);
        // Fullback_ is used exactly as the enum spells it, with the trailing underscore.
        positions[Position.Name.Fullback_.ordinal()] = new Position(true, Position.Name.Fullback_, Position.Unit.Offense, "F", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Backs);
        // Defense is drawn as letters without an outline.
        positions[Position.Name.Left_End.ordinal()] = new Position(true, Position.Name.Left_End, Position.Unit.Defense, "E", true, Position.Shape.None, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Defensive_Linemen);
        // Both ends carry the label E and both defensive tackles T, so swapping a pair through
        // getFlip changes the Name while the drawn letter stays the same.
        positions[Position.Name.Right_End.ordinal()] = new Position(true, Position.Name.Right_End, Position.Unit.Defense, "E", true, Position.Shape.None, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Defensive_Linemen);
        positions[Position.Name.Left_Defensive_Tackle.ordinal()] = new Position(true, Position.Name.Left_Defensive_Tackle, Position.Unit.Defense, "T", true, Position.Shape.None, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Defensive_Linemen);
        positions[Position.Name.Right_Defensive_Tackle.ordinal()] = new Position(true, Position.Name.Right_Defensive_Tackle, Position.Unit.Defense, "T", true, Position.Shape.None, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Defensive_Linemen);
        // Nose_Tackle is the only defense entry with a false first argument, which leaves 11 of
        // the 12 defense positions true, matching the offense count.
        positions[Position.Name.Nose_Tackle.ordinal()] = new Position(false, Position.Name.Nose_Tackle, Position.Unit.Defense, "N", true, Position.Shape.None, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Defensive_Linemen);
        positions[Position.Name.Left_Outside_Linebacker.ordinal()] = new Position(true, Position.Name.Left_Outside_Linebacker, Position.Unit.Defense, "W", true, Position.Shape.None, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Linebackers);
        positions[Position.Name.Middle_Linebacker.ordinal()] = new Position(true, Position.Name.Middle_Linebacker, Position.Unit.Defense, "M", true, Position.Shape.None, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Linebackers);
        // The label S here is also used by Slot_Receiver, and the cornerbacks' C is also the
        // Center's; labels are only distinct within a unit, not across units.
        positions[Position.Name.Right_Outside_Linebacker.ordinal()] = new Position(true, Position.Name.Right_Outside_Linebacker, Position.Unit.Defense, "S", true, Position.Shape.None, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Linebackers);
        positions[Position.Name.Left_Cornerback.ordinal()] = new Position(true, Position.Name.Left_Cornerback, Position.Unit.Defense, "C", true, Position.Shape.None, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Defensive_Backs);
        positions[Position.Name.Right_Cornerback.ordinal()] = new Position(true, Position.Name.Right_Cornerback, Position.Unit.Defense, "C", true, Position.Shape.None, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Defensive_Backs);
        // The two safeties are typed Defensive_Backs like the cornerbacks but have no flip
        // partner, so getFlip returns null for them.
        positions[Position.Name.Strong_Safety.ordinal()] = new Position(true, Position.Name.Strong_Safety, Position.Unit.Defense, "SS", true, Position.Shape.None, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Defensive_Backs);
        positions[Position.Name.Free_Safety.ordinal()] = new Position(true, Position.Name.Free_Safety, Position.Unit.Defense, "FS", true, Position.Shape.None, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Defensive_Backs);
        // Special teams return to the Circle shape used by offense, and all five entries have a
        // true first argument. Holder's label H repeats Halfback's.
        positions[Position.Name.Kicker.ordinal()] = new Position(true, Position.Name.Kicker, Position.Unit.Special_Teams, "K", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Specialists);
        positions[Position.Name.Punter.ordinal()] = new Position(true, Position.Name.Punter, Position.Unit.Special_Teams, "P", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Specialists);
        positions[Position.Name.Holder.ordinal()] = new Position(true, Position.Name.Holder, Position.Unit.Special_Teams, "H", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Specialists);
        positions[Position.Name.Long_Snapper.ordinal()] = new Position(true, Position.Name.Long_Snapper, Position.Unit.Special_Teams, "LS", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Specialists);
        positions[Position.Name.Returner.ordinal()] = new Position(true, Position.Name.Returner, Position.Unit.Special_Teams, "R", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Specialists);
        // A new array of new Position objects is built on every call, so a caller may change the
        // result without affecting later calls.
        return positions;
    }

    /**
     * Left/right pairs map to each other both ways; every other name returns null.
     */
    public Position.Name getFlip(Position.Name position) {
        // A switch on an enum throws NullPointerException when position is null, so callers must
        // pass a real name.
        switch (position) {
            // Each case has its mirror case just below it, so flipping twice returns the name it
            // started from, for example Left_Guard to Right_Guard and back to Left_Guard.
            case Left_Guard:
                return Position.Name.Right_Guard;
            case Right_Guard:
                return Position.Name.Left_Guard;
            case Left_Tackle:
                return Position.Name.Right_Tackle;
            case Right_Tackle:
                return Position.Name.Left_Tackle;
            // Only the defensive ends pair up here; the offense has no left or right end, so
            // Tight_End and Split_End fall through to the default.
            case Left_End:
                return Position.Name.Right_End;
            case Right_End:
                return Position.Name.Left_End;
            case Left_Defensive_Tackle:
                return Position.Name.Right_Defensive_Tackle;
            case Right_Defensive_Tackle:
                return Position.Name.Left_Defensive_Tackle;
            // Middle_Linebacker has no case and falls to the default, while the two outside
            // linebackers swap with each other.
            case Left_Outside_Linebacker:
                return Position.Name.Right_Outside_Linebacker;
            case Right_Outside_Linebacker:
                return Position.Name.Left_Outside_Linebacker;
            case Left_Cornerback:
                return Position.Name.Right_Cornerback;
            case Right_Cornerback:
                return Position.Name.Left_Cornerback;
            // The default covers Center, the receivers, all backs, Nose_Tackle, Middle_Linebacker,
            // both safeties, every special-teams entry, and any name that has no football entry at
            // all.
            default:
                return null;
        }
    }

}
