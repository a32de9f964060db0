/*
 * Supplies the soccer defaults for the Positions base class: a table of Position entries indexed
 * by Position.Name ordinal, and a left/right mirror mapping between named positions.
 * getDefaultPositions builds new Position objects on every call, so a caller may alter the
 * returned entries without changing later defaults. getFlip pairs each Left_ name with its Right_
 * counterpart and answers null for every other name.
 */
package com.wellarel.fastdraw.position;

import java.awt.Color;

public class SoccerPositions extends Positions {

    /**
     * Adds nothing beyond the implicit call to the Positions no-argument constructor.
     */
    public SoccerPositions() {
    }

    /**
     * Passes the byte array unchanged to the Positions constructor, which decides how it is read;
     * this class does no handling of its own.
     */
    public SoccerPositions(byte[] bytes) {
        super(bytes);
    }

    /**
     * Every entry shares Unit.Zero, Shape.Circle, Shading.None and the colours BLACK, WHITE and
     * LIGHT_GRAY. Entries differ only in the leading flag, the name, the label, the flag after the
     * label and the Type group. The leading flag is true for exactly five names: Forward_,
     * Fullback_, Midfielder_, Goalie and Generic.
     */
    public Position[] getDefaultPositions() {
        // The array is sized from Position.NameList and indexed by Name ordinal, so each entry
        // sits at the slot its own name selects. Any slot not assigned below stays null, because
        // Java fills new object arrays with nulls.
        Position[] positions = new Position[Position.NameList.size()];

        // Labels are not unique: Left_Forward and Right_Forward also use "F", Defender and
        // Defense_ both use "D", and Stopper and Shooter both use "S". A label alone cannot tell
        // these entries apart.
        positions[Position.Name.Forward_.ordinal()] = new Position(true, Position.Name.Forward_, Position.Unit.Zero, "F", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Forwards);
        // The numbered variants repeat their base entry with a numbered label and the leading flag
        // false; for example, Forward_2 gets "F2" where Forward_ has "F" and true.
        positions[Position.Name.Forward_2.ordinal()] = new Position(false, Position.Name.Forward_2, Position.Unit.Zero, "F2", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Forwards);
        positions[Position.Name.Forward_3.ordinal()] = new Position(false, Position.Name.Forward_3, Position.Unit.Zero, "F3", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Forwards);
        positions[Position.Name.Fullback_.ordinal()] = new Position(true, Position.Name.Fullback_, Position.Unit.Zero, "FB", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Backs);
        positions[Position.Name.Fullback_2.ordinal()] = new Position(false, Position.Name.Fullback_2, Position.Unit.Zero, "FB2", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Backs);
        positions[Position.Name.Fullback_3.ordinal()] = new Position(false, Position.Name.Fullback_3, Position.Unit.Zero, "FB3", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Backs);
        positions[Position.Name.Midfielder_.ordinal()] = new Position(true, Position.Name.Midfielder_, Position.Unit.Zero, "M", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Midfielders);
        positions[Position.Name.Midfielder_2.ordinal()] = new Position(false, Position.Name.Midfielder_2, Position.Unit.Zero, "M2", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Midfielders);
        positions[Position.Name.Midfielder_3.ordinal()] = new Position(false, Position.Name.Midfielder_3, Position.Unit.Zero, "M3", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Midfielders);
        // Winger and Striker join the Forwards group, so grouping by Type yields seven Forwards:
        // Forward_, Forward_2, Forward_3, Winger, Striker, Left_Forward and Right_Forward.
        positions[Position.Name.Winger.ordinal()] = new Position(false, Position.Name.Winger, Position.Unit.Zero, "W", true, Position.Shape.Circle, Position.Shading.None,
                                                                                                           Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Forwards);
        positions[Position.Name.Striker.ordinal()] = new Position(false, Position.Name.Striker, Position.Unit.Zero, "ST", true, Position.Shape.Circle, Position.Shading.None,
                                                                                          Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Forwards);
        // Sweeper, Centerback and Stopper fall in Backs, giving that group seven entries together
        // with the three Fullback_ names and the two sided fullbacks.
        positions[Position.Name.Sweeper.ordinal()] = new Position(false, Position.Name.Sweeper, Position.Unit.Zero, "SW", true, Position.Shape.Circle, Position.Shading.None,
                                                                                          Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Backs);
        positions[Position.Name.Centerback.ordinal()] = new Position(false, Position.Name.Centerback, Position.Unit.Zero, "CB", true, Position.Shape.Circle, Position.Shading.None,
                                                                                        Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Backs);
        positions[Position.Name.Stopper.ordinal()] = new Position(false, Position.Name.Stopper, Position.Unit.Zero, "S", true, Position.Shape.Circle, Position.Shading.None,
                                                                                            Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Backs);
        // Goalie is the only entry in the Goalie type group.
        positions[Position.Name.Goalie.ordinal()] = new Position(true, Position.Name.Goalie, Position.Unit.Zero, "G", true, Position.Shape.Circle, Position.Shading.None,
                                                                                            Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Goalie);
        // Centre, defensive and attacking midfielders bring the Midfielders group to eight
        // entries, together with the numbered and sided ones.
        positions[Position.Name.Center_Midfielder.ordinal()] = new Position(false, Position.Name.Center_Midfielder, Position.Unit.Zero, "CM", true, Position.Shape.Circle, Position.Shading.None,
                                                                                        Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Midfielders);
        positions[Position.Name.Defensive_Midfielder.ordinal()] = new Position(false, Position.Name.Defensive_Midfielder, Position.Unit.Zero, "DM", true, Position.Shape.Circle, Position.Shading.None,
                                                                                         Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Midfielders);
        positions[Position.Name.Attacking_Midfielder.ordinal()] = new Position(false, Position.Name.Attacking_Midfielder, Position.Unit.Zero, "AM", true, Position.Shape.Circle, Position.Shading.None,
                                                                                         Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Midfielders);
        // The six sided entries reuse the plain labels F, FB and M of their base positions, and
        // they are the only names getFlip maps to a partner.
        positions[Position.Name.Left_Forward.ordinal()] = new Position(false, Position.Name.Left_Forward, Position.Unit.Zero, "F", true, Position.Shape.Circle, Position.Shading.None,
                                                                                                           Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Forwards);
        positions[Position.Name.Left_Fullback.ordinal()] = new Position(false, Position.Name.Left_Fullback, Position.Unit.Zero, "FB", true, Position.Shape.Circle, Position.Shading.None,
                                                                                                      Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Backs);
        positions[Position.Name.Left_Midfielder.ordinal()] = new Position(false, Position.Name.Left_Midfielder, Position.Unit.Zero, "M", true, Position.Shape.Circle, Position.Shading.None,
                                                                                                            Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Midfielders);
        positions[Position.Name.Right_Forward.ordinal()] = new Position(false, Position.Name.Right_Forward, Position.Unit.Zero, "F", true, Position.Shape.Circle, Position.Shading.None,
                                                                                                           Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Forwards);
        positions[Position.Name.Right_Fullback.ordinal()] = new Position(false, Position.Name.Right_Fullback, Position.Unit.Zero, "FB", true, Position.Shape.Circle, Position.Shading.None,
                                                                                                      Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Backs);
        positions[Position.Name.Right_Midfielder.ordinal()] = new Position(false, Position.Name.Right_Midfielder, Position.Unit.Zero, "M", true, Position.Shape.Circle, Position.Shading.None,
                                                                                                            Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Midfielders);
        // The eight remaining names, Attacker through Coach, carry Type.Zero rather than one of
        // the soccer groups.
        positions[Position.Name.Attacker.ordinal()] = new Position(false, Position.Name.Attacker, Position.Unit.Zero, "A", true, Position.Shape.Circle, Position.Shading.None,
                                                                                                          Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Zero);
        positions[Position.Name.Defender.ordinal()] = new Position(false, Position.Name.Defender, Position.Unit.Zero, "D", true, Position.Shape.Circle, Position.Shading.None,
                                                                                                  Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Zero);
        positions[Position.Name.Offense_.ordinal()] = new Position(false, Position.Name.Offense_, Position.Unit.Zero, "O", true, Position.Shape.Circle, Position.Shading.None,
                                                                                                    Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Zero);
        positions[Position.Name.Defense_.ordinal()] = new Position(false, Position.Name.Defense_, Position.Unit.Zero, "D", true, Position.Shape.Circle, Position.Shading.None,
                                                                                                  Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Zero);
        positions[Position.Name.Passer.ordinal()] = new Position(false, Position.Name.Passer, Position.Unit.Zero, "P", true, Position.Shape.Circle, Position.Shading.None,
                                                                                              Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Zero);
        positions[Position.Name.Shooter.ordinal()] = new Position(false, Position.Name.Shooter, Position.Unit.Zero, "S", true, Position.Shape.Circle, Position.Shading.None,
                                                                                              Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Zero);
        // Generic is the only entry with an empty label and the only one whose flag after the
        // label is false; every other entry passes true there.
        positions[Position.Name.Generic.ordinal()] = new Position(true, Position.Name.Generic, Position.Unit.Zero, "", false, Position.Shape.Circle, Position.Shading.None,
                                                                                               Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Zero);
        positions[Position.Name.Coach.ordinal()] = new Position(false, Position.Name.Coach, Position.Unit.Zero, "C", true, Position.Shape.Circle, Position.Shading.None,
                                                                                               Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Zero);
        // Nothing is cached, so each call allocates a new array and new Position objects.
        return positions;
    }

    /**
     * Left_Fullback gives Right_Fullback and Right_Fullback gives Left_Fullback, so flipping twice
     * returns the starting name for all six sided names. A null argument throws
     * NullPointerException, as any switch on a null enum does.
     */
    public Position.Name getFlip(Position.Name position) {
        switch (position) {
            case Left_Forward:
                return Position.Name.Right_Forward;
            case Left_Fullback:
                return Position.Name.Right_Fullback;
            case Left_Midfielder:
                return Position.Name.Right_Midfielder;
            case Right_Forward:
                return Position.Name.Left_Forward;
            case Right_Fullback:
                return Position.Name.Left_Fullback;
            case Right_Midfielder:
                return Position.Name.Left_Midfielder;
            // Every unsided name, including Forward_, Goalie and Generic, ends here, so null means
            // the name has no mirror partner.
            default:
                return null;
        }
    }

}
