package com.wellarel.fastdraw.position;

import java.awt.Color;

/**
 * Default position set for the sports without positions of their own (hockey, lacrosse,
 * volleyball): offense and defense players, the usual roles and a coach.
 */
public class GenericPositions extends Positions {

    /**
     * Nothing to set; the entries come from getDefaultPositions.
     */
    public GenericPositions() {
    }

    /**
     * Builds the position set from serialized bytes and leaves decoding to the parent class.
     */
    public GenericPositions(byte[] bytes) {
        super(bytes);
    }

    /**
     * Returns an array indexed by Position.Name ordinal and sized to Position.NameList; names not
     * assigned here stay null.
     */
    public Position[] getDefaultPositions() {
        // Index is the Name ordinal, so Position.NameList must list every Name in order. Football
        // names stay null here.
        Position[] positions = new Position[Position.NameList.size()];

        // Offense, defense, goalie and the unlabeled generic player are active; Generic is the
        // only entry without a label.
        positions[Position.Name.Offense_.ordinal()] = new Position(true, Position.Name.Offense_, Position.Unit.Zero, "O", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Zero);
        positions[Position.Name.Defense_.ordinal()] = new Position(true, Position.Name.Defense_, Position.Unit.Zero, "X", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Zero);
        // Attacker, defender, passer, shooter and coach are inactive. Only four entries start
        // active: offense, defense, goalie and generic.
        positions[Position.Name.Attacker.ordinal()] = new Position(false, Position.Name.Attacker, Position.Unit.Zero, "A", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Zero);
        positions[Position.Name.Defender.ordinal()] = new Position(false, Position.Name.Defender, Position.Unit.Zero, "D", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Zero);
        positions[Position.Name.Passer.ordinal()] = new Position(false, Position.Name.Passer, Position.Unit.Zero, "P", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Zero);
        positions[Position.Name.Shooter.ordinal()] = new Position(false, Position.Name.Shooter, Position.Unit.Zero, "S", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Zero);
        positions[Position.Name.Goalie.ordinal()] = new Position(true, Position.Name.Goalie, Position.Unit.Zero, "G", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Zero);
        // The empty label goes with the false flag, unlike every other entry here.
        positions[Position.Name.Generic.ordinal()] = new Position(true, Position.Name.Generic, Position.Unit.Zero, "", false, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Zero);
        // All entries use Unit.Zero and Type.Zero, so the set has no unit or type grouping.
        positions[Position.Name.Coach.ordinal()] = new Position(false, Position.Name.Coach, Position.Unit.Zero, "C", true, Position.Shape.Circle, Position.Shading.None,
                                                                   Color.BLACK, Color.WHITE, Color.LIGHT_GRAY, Position.Type.Zero);
        return positions;
    }

    /**
     * No generic position belongs to a side of the field, so none has a counterpart to flip to.
     */
    public Position.Name getFlip(Position.Name position) {
        // Null for every name, also Left_ and Right_ football names. Unlike FootballPositions,
        // null input does not throw.
        return null;
    }

}
