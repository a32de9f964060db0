package com.wellarel.commons.ui;

import static org.testng.Assert.assertEquals;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import org.testng.annotations.Test;

/**
 * The play library adds its "Plays" / "Building Blocks" tabs on every project change, rebuilds its
 * category tabs from each project opened, and selects tab 0 of strips that may still be empty, as
 * a new file does for sports without categories. Its filters follow the tab events.
 */
public class JTabStripTest {

    @Test
    public void addingAnItemAgainKeepsOneTab() {
        JTabStrip strip = new JTabStrip(JTabStrip.LEFT);
        strip.add("Plays");
        strip.add("Building Blocks");
        // An item already in the strip is not added again, so only two tabs exist.
        strip.add("Plays");
        strip.add("Building Blocks");
        // Index 3 does not exist, and -1 below is also ignored. Both leave "Plays" selected.
        strip.setSelectedIndex(3);
        assertEquals(strip.getSelectedItem(), "Plays");
        strip.setSelectedIndex(-1);
        assertEquals(strip.getSelectedItem(), "Plays");
        strip.setSelectedIndex(1);
        assertEquals(strip.getSelectedItem(), "Building Blocks");
    }

    @Test
    public void firstTabOfARebuiltStripIsSelectedWithItsEvent() {
        JTabStrip strip = new JTabStrip(JTabStrip.BOTTOM);
        // An empty strip ignores the selection, which stays -1.
        strip.setSelectedIndex(0);
        assertEquals(strip.getSelectedIndex(), -1);

        List<Object> heard = new ArrayList<Object>();
        strip.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED)
                heard.add(e.getItem());
        });
        // The first tab added to an empty strip is selected and fires its own SELECTED event.
        strip.add("Offense");
        strip.add("Defense");
        strip.setSelectedIndex(1);
        // After removeAll, the next tab added is selected again with a new event.
        strip.removeAll();
        strip.add("Offense");
        assertEquals(heard, List.of("Offense", "Defense", "Offense"));
        assertEquals(strip.getSelectedItem(), "Offense");
    }
}
