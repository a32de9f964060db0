package com.wellarel.fastdraw.print;

import com.wellarel.commons.print.template.Resolver;

import java.util.Vector;

public class FrameField extends PrintField
{
  public static final String PLAY_NAME = "play.name";
  public static final String PLAY_TEAM = "play.team";
  public static final String PLAY_SERIES = "play.series";
  public static final String PLAY_SEASON = "play.season";
  public static final String PLAY_NOTES = "play.notes";
  public static final String FRAME_LABEL = "frame.label";
  static final FieldDefinition[] standardFields =
  {
    new FieldDefinition("<none>", "")
    {
      @Override
      public String evaluate(Resolver resolver)
      {
        return "";
      }
    },
    new DataTreeField(PLAY_NAME, "Play Name"),
    new DataTreeField(PLAY_TEAM, "Team"),
    new DataTreeField(PLAY_SERIES, "Series"),
    new DataTreeField(PLAY_SEASON, "Season"),
    new DataTreeField(PLAY_NOTES, "Play Notes"),
    new DataTreeField(FRAME_LABEL, "Frame Label"),
  };

  /**
   * Shared by every instance. getDefinitionsList rebuilds and reassigns it on each call, and
   * getItem searches whichever list was assigned last.
   */
  static Vector<FieldDefinition> fields = getFieldList(standardFields);

  public FrameField(String id, String description)
  {
    super(id, description);
  }

  @Override
  public Vector<FieldDefinition> getDefinitionsList()
  {
    return (fields = getFieldList(standardFields));
  }

  @Override
  public FieldDefinition getItem(String name)
  {
    return getItem(fields, name);
  }
}
