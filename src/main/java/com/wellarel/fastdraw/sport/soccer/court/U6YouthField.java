package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.ConversionToFeet;

/**
 * The U7 AYSO field, 20 by 30 yards inside a one-yard margin with 6 ft goals, without its goal
 * area boundary line and with a 3 yard midfield circle. There is no goal area and no penalty area.
 */
public class U6YouthField extends U7AYSOField {

    @Override
    public Pitch getPitch() {
        return Pitch.U6Youth;
    }

    @Override
    public String getName() {
        return "U6 - Youth Soccer";
    }

    @Override
    public double getGoalAreaBoundaryDistance() {
        // A value of -1 marks a feature this field does not have.
        return -1;
    }

    /**
     * Overrides the inherited radius: 3 yards is 9 ft.
     */
    @Override
    public double getMidfieldCircleRadius() {
        return ConversionToFeet.yds(3);
    }
}
