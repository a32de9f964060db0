/*
 * Holds one project's plays, playbooks, team, series and category label sets, flex fields and
 * positions, together with a DataTree that stores most of that data, and reads and writes it in a
 * binary file format. Saving runs save, then write, which first calls flushData to copy playbooks
 * and metadata into the DataTree and then emits a header, the tree record, one record per play and
 * a deletions record. Loading runs load, then read, which parses the header and a stream of typed
 * records, converts legacy records and court names, and finishes with resolvePlayRefs to swap UUID
 * references for loaded plays. Every DataTree change and every setDirty call stamps the modified
 * date and updates the dirty flag shown in the title bar. A static current project, set through
 * setCurrent or forceCurrent, is what the UI refreshes against.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.DataTreeChangedEvent;
import com.wellarel.commons.datatree.DataTreeChangedListener;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.util.FileUtil;
import com.wellarel.commons.util.RecentFiles;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.court.CourtEditorFactory;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.drawing.PlayRef;
import com.wellarel.fastdraw.palette.SavedStencilManager;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.FastChapterDialog;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookDialog;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.position.FootballPositions;
import com.wellarel.fastdraw.position.GenericPositions;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.position.Positions;
import com.wellarel.fastdraw.position.PositionsComparator;
import com.wellarel.fastdraw.position.SoccerPositions;
import com.wellarel.fastdraw.print.PrintStyle;
import com.wellarel.fastdraw.sport.SportFeatureSelector;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourt;
import com.wellarel.fastdraw.sport.basketball.court.FIBAOldCourt;
import com.wellarel.fastdraw.sport.basketball.court.HighSchoolCourt;
import com.wellarel.fastdraw.sport.basketball.court.NBACourt;
import com.wellarel.fastdraw.sport.basketball.court.NCAAMensCourt;
import com.wellarel.fastdraw.sport.basketball.court.NCAAWomensCourt;
import com.wellarel.fastdraw.sport.basketball.court.WNBACourt;
import com.wellarel.fastdraw.util.CancelledException;
import com.google.inject.Provider;
import com.install4j.api.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.bushe.swing.event.EventBus;

/**
 * Represents a FastDraw Project File, which contains plays and Playbooks
 **/
public class Project implements DataTreeNodes {
   /**
    * Format version written into every file header; read rejects any file with a higher version,
    * and versions below 4 trigger the legacy court and "Templates" conversions for basketball
    * files.
    */
   public static final int CURRENT_VERSION = 5;

   /**
    * Values for sortBy, which is written into the header and chooses the comparator branch in
    * sortPlays.
    */
   public static final int SORT_BY_NAME = 1;
   public static final int SORT_BY_CREATED = 2;
   public static final int SORT_BY_MODIFIED = 3;
   public static final int SORT_PLAYBOOK_MODE = 4;

   /**
    * Record type bytes that start each record after the header. write only emits DATATREE, PLAY
    * and DELETIONS records; the other record types are only read from older files and converted.
    * CHAPTER, AUTOCHAPTER and FASTCHAPTER appear as chapter type bytes inside PLAYBOOK2 records.
    */
   public static final byte DATATYPE_PLAY = 1;
   public static final byte DATATYPE_PLAYBOOK = 2;
   public static final byte DATATYPE_TEAM = 3; // LabelSet
   public static final byte DATATYPE_SERIES = 4; // LabelSet
   public static final byte DATATYPE_FLEXFIELD = 5;
   public static final byte DATATYPE_DELETIONS = 6; // ArrayList of Strings
   public static final byte DATATYPE_PLAYBOOK2 = 7;
   public static final byte DATATYPE_CHAPTER = 8;
   public static final byte DATATYPE_AUTOCHAPTER = 9;
   public static final byte DATATYPE_FASTCHAPTER = 10;
   public static final byte DATATYPE_CATEGORY = 12; // LabelSet
   public static final byte DATATYPE_DATATREE = 13;  

   /**
    * Set by createEmptyProjectForSport or read; it chooses the default positions, the sport module
    * and the positions loader.
    */
   Sport sport;

   /**
    * Static project returned by getStaticProjectProvider; only setCurrent and forceCurrent assign
    * it.
    */
   private static Project current;
   /**
    * True when there are changes not yet saved; set through setDirty, cleared by save and at the
    * end of load.
    */
   boolean dirty = false;
   /**
    * The file this project was loaded from, or null for a project built in memory; load also
    * records its modification time in datafileLastModified.
    */
   File datafile = null;
   long datafileLastModified;

   // These are written to the project file -----------------------
   private Date lastSyncUpload = new Date(0); // When the project was last uploaded

   private Date lastSyncDownload = new Date(0); // When the project was last downloaded

   public static final String OFFENSE = "Offense";
   public static final String DEFENSE = "Defense";
   public static final String SPECIALTEAMS = "Special Teams";
   public static final String DEFAULT_DB = "Master.fdb";
   public static final String PLAYS = "Plays";
   public static final String DRILLS = "Drills";
   public static final String BUILDINGBLOCKS = "Building Blocks";
   /**
    * Preference key prefix; the project UUID is appended to store which playbook tree nodes are
    * collapsed.
    */
   public static final String PLAYBOOK_COLLAPSED_NODES = "playbook.collapsedNodes.";
   public static final String LAST_PLAY = "last.play.";
   public static final String LAST_PLAYBOOK = "last.playbook.";
   public static final String LAST_TEAM = "last.team.";
   public static final String LAST_SERIES = "last.series.";
   public static final String PROJECT_CHANGED = "ProjectChanged";

   /**
    * Kept at 1 or -1 and used as a multiplier on each comparison in sortPlays, so -1 reverses the
    * order.
    */
   int sortAscending = 1;
   int sortBy = SORT_BY_NAME;

   LabelSet teamSet = new LabelSet();
   LabelSet seriesSet = new LabelSet();
   LabelSet categorySet = new LabelSet();

   /**
    * Live play list; addPlay, deletePlay and read keep it in step with playmap.
    */
   ArrayList<Play> plays = new ArrayList<Play>();
   private ArrayList<Playbook> playbooks = new ArrayList<Playbook>();
   /**
    * UUIDs of removed plays and playbooks, written as the DELETIONS record. deletePlay and
    * deletePlaybook append without checking, so one UUID can appear more than once, which is why
    * the add methods remove it in a loop.
    */
   public ArrayList<String> deletions = new ArrayList<String>();

   /**
    * Index from play UUID to play, used by getPlayByUUID and by resolvePlayRefs.
    */
   HashMap<String, Play> playmap = new HashMap<String, Play>();

   private Date created = new Date();
   private Date modified = new Date();

   private String uuid = UUID.randomUUID().toString();
   /**
    * When true, addPlay skips sorting, savePlaybooks skips the preference writes, and read forces
    * legacy data back into the DataTree instead of loading positions.
    */
   private boolean runningOnServer = false;

   /**
    * Each field is written to the DataTree under its slot number by saveMetaData;
    * flexfieldsModified travels in the file header.
    */
   public ArrayList<FlexField> flexfields = new ArrayList<FlexField>();
   public Date flexfieldsModified = new Date(0);

   // -------------------------------------------------------------

   private DataTree datatree = new DataTree();

   /** Convenience method. Create an empty Project with no sport set */
   public static Project createEmptyProject() {
      // Sport.ZERO falls into the default branch below, so the result has empty label sets and no
      // positions.
      return createEmptyProjectForSport(Sport.ZERO);
   }

   /** Convenience method. Create an empty Project for the given sport */
   public static Project createEmptyProjectForSport(Sport sport) {
      Project retval = new Project();
      retval.sport = sport;

      // Basketball and any sport not listed get no default labels and no positions;
      // getDefaultPositions would throw for them.
      switch (sport) {
         case BASKETBALL:
            break;

         case LACROSSE:
         case VOLLEYBALL:
         case HOCKEY:
            // These sports get one team and one series label and the generic position list.
            retval.teamSet.add("Self");
            retval.seriesSet.add("Base");
            retval.positions = retval.getDefaultPositions();
            break;

         case SOCCER:
            retval.categorySet.add(PLAYS);
            retval.categorySet.add(DRILLS);
            retval.teamSet.add("Self");
            retval.seriesSet.add("Base");
            retval.positions = retval.getDefaultPositions();
            break;

         case FOOTBALL:
            retval.categorySet.add(Project.OFFENSE);
            retval.categorySet.add(Project.DEFENSE);
            retval.categorySet.add(Project.SPECIALTEAMS);
            retval.teamSet.add("Self");
            retval.seriesSet.add("Base");
            retval.positions = retval.getDefaultPositions();
            break;

         default:
            break;
      }

      // Creates the "plays" subtree up front; deletePlay later removes play entries from this
      // node.
      retval.datatree.putDataTree("plays");

      return retval;
   }

   /**
    * Stays null for basketball; for other sports it is filled from defaults or from the DataTree
    * "positions.list" entry.
    */
   public Positions positions = null;

   private SavedStencilManager savedStencilManager = null;

   /**
    * Constructor.
    */
   public Project() {
      // The tree is watched so any change marks the project dirty; read re-registers this listener
      // when it replaces the tree.
      datatree.addListDataListener(dirtyDataListener);
   }

   /** Used for marking the application as dirty for all changes to the DataTree */
   private DataTreeChangedListener dirtyDataListener = new DataTreeChangedListener() {
      // Each change event goes through setDirty(true), which also refreshes the modified date.
      public void dataTreeChanged(DataTreeChangedEvent e) {
         Project.this.setDirty(true);
      }
   };

   public Positions getDefaultPositions() {
      Positions p = null;
      // Only football, soccer, lacrosse, volleyball and hockey yield a list; basketball and other
      // sports leave p null.
      switch (sport) {
         case BASKETBALL:
            break;
         case FOOTBALL:
            p = new FootballPositions();
            break;
         case SOCCER:
            p = new SoccerPositions();
            break;
         case LACROSSE:
         case VOLLEYBALL:
         case HOCKEY:
            p = new GenericPositions();
            break;

      }
      // Callers must not ask for default positions for basketball or another unsupported sport.
      if (p == null) {
         throw new IllegalArgumentException("Positions not supported for sport " + sport);
      }

      // Now that we've created the default list, set the sort order by unit, then name
      ArrayList<Position> positions = new ArrayList<Position>();
      // Null entries in the collection are skipped so they get no sort value.
      for (Position pos : p) {
         if (pos != null) {
            positions.add(pos);
         }
      }

      // Collections.sort is stable, so sorting by name and then by unit leaves positions grouped
      // by unit and ordered by name within each unit. For example, units B,A,A with names x,z,y
      // become A/y, A/z, B/x.
      Collections.sort(positions, new PositionsComparator(PositionsComparator.Sort.Name, true));
      Collections.sort(positions, new PositionsComparator(PositionsComparator.Sort.Unit, true));

      // Set the sort order
      for (short i = 0; i < positions.size(); i++) {
         // Sort values are the positions in the sorted list, 0, 1, 2 and so on, stored on the same
         // Position objects that p holds.
         positions.get(i).setSort(i);
      }


      // The collection itself is returned unchanged in membership; only each position's sort value
      // was set.
      return p;
   }

   public SavedStencilManager getSavedStencilManager() {
      // Created on first request and reused afterwards.
      if (savedStencilManager == null) {
         savedStencilManager = new SavedStencilManager();
      }
      return savedStencilManager;
   }

   public void save(File file) throws Exception {
      // The data is first written to a temporary file in the system temp directory, so a failing
      // write leaves the target file untouched.
      File temp = File.createTempFile("fdtemp", ".save");
      FileOutputStream fos = new FileOutputStream(temp);
      DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fos, 1024000));

      // Full write, so every play and the whole DataTree are stored, not only archive-marked
      // items.
      write(dos);
      dos.close();
      fos.close();
      // The target is deleted and the temp file renamed over it only after both streams are
      // closed.
      file.delete();
      temp.renameTo(file);
      // The backup copies the file just saved, so it must come after the rename.
      backup(file);
      setDirty(false);
   }

   public static Project load(byte[] data) throws Exception {
      return load(new ByteArrayInputStream(data), null);
   }

   public static Project load(File file) throws Exception {
      return load(new FileInputStream(file), file);
   }

   /**
    * Loads the project data from the given stream 
    * @param file The File the data came from, or null.
    */
   public static Project load(InputStream is, File file) throws Exception {
      // A fresh project is filled by read; the stream is wrapped with a 1 MB buffer.
      Project r = new Project();
      DataInputStream dis = new DataInputStream(new BufferedInputStream(is, 1024000));
      try {
         r.read(dis);
         // Playbook chapters hold PlayRef placeholders until every play record has been read, so
         // references are resolved only after read finishes.
         r.resolvePlayRefs();

         r.datafile = file;
         if (file != null) {
            r.datafileLastModified = file.lastModified();
         }
         // Cleared last so the newly loaded project starts clean, whatever the DataTree listener
         // saw during read.
         r.dirty = false;
         return r;
      } finally {
         // Both the data stream and the caller's stream are closed whether reading succeeds or
         // throws.
         dis.close();
         is.close();
      }
   }

   /**
    * Last backup location that failed, so the warning dialog appears only once for each failing
    * location.
    */
   private static String badBackupLocation = null;

   /** Saves the current file to the backup location if this option is set */
   public void backup(File file) {
      Preferences p = ProgramSettings.getPreferences();
      // No backup is made when the preference is missing or blank.
      String location = p.get("backup.location", null);
      if (location == null || location.trim().length() == 0) {
         return;
      }

      // Create location if it doesn't exist
      File dir = new File(location);
      // The backup folder is created on demand, including missing parents.
      if (!dir.exists()) {
         dir.mkdirs();
      }

      // Copy the file to a backup file
      String backupFileName = file.getName() + "." + new Date().toString() + ".bak";
      // Colons from the date text become dots, so a save of Plays.fdb at 10:15:30 yields a name
      // like Plays.fdb.<date with 10.15.30>.bak.
      backupFileName = backupFileName.replace(':', '.');
      File backup = new File(location, backupFileName);
      try {
         FileUtil.copy(file, backup);
      } catch (Exception e) {
         // If we were unable to write the backup file, display a message to the user, if we haven't already
         if (!location.equals(badBackupLocation)) {
            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "<html>The Backup File could not be written to<br>" + location + "<br><br>(This warning will only be displayed once for this backup location.)", "FastDraw", JOptionPane.INFORMATION_MESSAGE);
         }
         // Recorded after the dialog check, so later failures at the same location return
         // silently.
         badBackupLocation = location;
         return;
      }

      // Delete old backup files
      final String thisName = file.getName().replace(':', '.');

      // Only .bak files whose names start with this project's file name are considered for
      // pruning.
      File[] files = dir.listFiles(new FilenameFilter() {
         public boolean accept(File dir, String name) {
            return name.startsWith(thisName) && name.endsWith(".bak");
         }
      });

      // If there are less than the configured number of files, don't discard files
      int qty = p.getInt("backup.discardQty", 30);
      // With fewer than backup.discardQty backups (default 30), nothing is pruned.
      if (files.length < qty) {
         return;
      }

      // Sort newest to oldest
      Arrays.sort(files, new Comparator<File>() {
         public int compare(File o1, File o2) {
            // o2 minus o1 puts the most recently modified files first, so index qty onward are the
            // oldest.
            long diff = o2.lastModified() - o1.lastModified();
            if (diff < 0) {
               return -1;
            }
            if (diff > 0) {
               return 1;
            }
            return 0;
         }
      });

      // Discard the ones older than the configured number of days
      Calendar cal = Calendar.getInstance();
      // Age limit in days, default 30; the cutoff is now minus that many days.
      int days = p.getInt("backup.discardDays", 30);

      cal.add(Calendar.DATE, -1 * days);
      long target = cal.getTimeInMillis();
      // The newest qty backups are always kept. Beyond them, only files older than
      // backup.discardDays are deleted. For example, with 40 files, qty 30 and 30 days, files 30
      // to 39 are deleted if they are over 30 days old.
      for (int i = qty; i < files.length; i++) {
         try {
            if (files[i].lastModified() < target) {
               files[i].delete();
            }
         } catch (Exception e) {
            // Ignore if we can't delete it
         }
      }

   }

   public Sport getSport() {
      return sport;
   }

   public String getName() {
      // Unsaved projects without a file report "Untitled".
      if (datafile != null) {
         return datafile.getName();
      }
      return "Untitled";
   }

   public File getFile() {
      return datafile;
   }

   public long getFileLastModified() {
      return datafileLastModified;
   }

   public void sortPlays(int sortBy, boolean sortAscending) {
      // Stores the order so later sortPlays calls, such as the one in addPlay, keep it; it is also
      // written into the file header.
      this.sortBy = sortBy;
      this.sortAscending = (sortAscending ? 1 : -1);
      sortPlays();
      setDirty(true);
   }

   public void sortPlays() {
      // Sorts the live play list in place using the stored sortBy and direction.
      Collections.sort(plays, new Comparator<Play>() {
         public int compare(Play o1, Play o2) {
            switch (sortBy) {
               case SORT_BY_NAME:
                  return sortAscending * o1.getName().compareToIgnoreCase(o2.getName());

               case SORT_BY_CREATED:
                  return sortAscending * o1.getCreated().compareTo(o2.getCreated());

               case SORT_BY_MODIFIED:
                  return sortAscending * o1.getModified().compareTo(o2.getModified());

               case SORT_PLAYBOOK_MODE:
                  // Team and series are compared by reference, so two plays share a team only if
                  // they hold the same label object. Same team and series sorts by name, same team
                  // sorts by series text, otherwise by team text.
                  if (o1.getTeam() == o2.getTeam() && o1.getSeries() == o2.getSeries()) {
                     return sortAscending * o1.getName().compareToIgnoreCase(o2.getName());
                  }
                  if (o1.getTeam() == o2.getTeam()) {
                     return sortAscending * o1.getSeries().toString().compareToIgnoreCase(o2.getSeries().toString());
                  } else {
                     return sortAscending * o1.getTeam().toString().compareToIgnoreCase(o2.getTeam().toString());
                  }
            }
            // Reached for any sortBy value other than the four constants.
            throw new IllegalStateException();
         }
      });
   }

   public void newPlay() {
      // The court editor returns the play it built; a null play leaves the project unchanged.
      Play play = Commons.getInstance(CourtEditorFactory.class).create(FastDrawGUI.getUI().getFrame(), null).getPlay();
      if (play == null) {
         return;
      }
      addPlay(play);
      // The library is switched to the play's team and series and refreshed before the play is
      // selected.
      FastDrawGUI.currentPlayLibrary().selectTeam(play.getTeam());
      FastDrawGUI.currentPlayLibrary().selectSeries(play.getSeries());
      FastDrawGUI.currentPlayLibrary().updateView();
      FastDrawGUI.currentPlayLibrary().setSelectedPlay(play);
   }

   public void addPlay(Play play) {
      // Duplicates are detected with contains, so adding the same play twice does nothing.
      if (!plays.contains(play)) {
         plays.add(play);
         playmap.put(play.getUUID(), play);

         // If this play was deleted, we should no longer consider it as deleted
         while (deletions.contains(play.getUUID())) {
            // Loops because the deletions list can contain the same UUID several times.
            deletions.remove(play.getUUID());
         }

         // Server runs keep insertion order and skip the sort on every add.
         if (!runningOnServer) {
            sortPlays();
         }
      }
   }

   public void deletePlay(Play play) {
      deletePlay(play, true);
   }

   public void deletePlay(Play play, boolean keepDeletionRecord) {
      // The play is removed from the list, the UUID index and the "plays" DataTree node.
      plays.remove(play);
      playmap.remove(play.getUUID());
      // putDataTree returns the "plays" node, which the deletion then acts on.
      datatree.putDataTree("plays").removePermanently(play.getUUID());

      if (keepDeletionRecord) {
         deletions.add(play.getUUID());
      }
      setDirty(true);
   }

   public void addPlaybook(Playbook pb) {
      if (!playbooks.contains(pb)) {
         // New playbooks go to the front of the list, so setCurrent shows the most recently added
         // one.
         playbooks.add(0, pb);
         pb.setModified();
         while (deletions.contains(pb.getUUID())) {
            deletions.remove(pb.getUUID());
         }
      }
   }

   public void deletePlaybook(Playbook pb) {
      deletePlaybook(pb, true);
   }

   public void deletePlaybook(Playbook pb, boolean keepDeletionRecord) {
      // Mirrors deletePlay for playbooks, using the "playbooks" DataTree node.
      playbooks.remove(pb);
      datatree.putDataTree("playbooks").removePermanently(pb.getUUID());
      if (keepDeletionRecord) {
         deletions.add(pb.getUUID());
      }
      setDirty(true);
   }

   public Play getPlay(int playNum) {
      // Index into the current sort order; an out-of-range index throws IndexOutOfBoundsException.
      return plays.get(playNum);
   }

   public int getPlayCount() {
      return plays.size();
   }

   public static Project getCurrent() {
      // Resolved through Commons, not from the static current field.
      return Commons.getInstance(Project.class);
   }

   public static Provider<Project> getStaticProjectProvider() {
      // The provider reads current at each get call, so it reflects later setCurrent or
      // forceCurrent calls.
      return new Provider<Project>() {
         public Project get() {
            return current;
         }
      };
   }

   /** Sets the static current project and notifies listeners, ignoring any UI update errors */
   public static void forceCurrent(Project p) {
      // The event is published before the UI updates so subscribers see the new project first.
      current = p;
      EventBus.publish(PROJECT_CHANGED, p);

      // UI refresh failures are swallowed, so this can run when no UI or play editor exists.
      try {
         PrintStyle.projectChanged();

         FastDrawUI currentUI = Commons.getInstance(FastDrawController.class).getCurrentUI();
         if (currentUI != null && currentUI.getPlayEditor() != null) {
            currentUI.getPlayEditor().fillFlexPanel();
         }
      } catch (Exception ex) {
      }
   }

   public static void publishProjectChangedEvent() {
      EventBus.publish(PROJECT_CHANGED, current);
   }

   public static void setCurrent(Project p) {
      current = p;
      publishProjectChangedEvent();

      // The selected mode tab is captured before the views are rebuilt and reselected at the end:
      // 0 play editor, 1 playbook editor, 2 preview; any other index leaves the mode alone.
      int tabIdx = FastDrawGUI.currentToolbar().modeSelector.getSelectedTab();

      PrintStyle.projectChanged();
      FastDrawGUI.currentPlayEditor().fillFlexPanel();
      FastDrawGUI.currentPlayLibrary().updateStructure();
      FastDrawGUI.currentPlaybookLibrary().rebuild();
      FastDrawGUI.currentPrintOptions().notifyProjectChange();
      // Opens the first playbook and the first play in current list order, or clears the editors
      // when the project is null or has none.
      if (p != null && p.playbooks.size() > 0) {
         FastDrawGUI.currentPlaybookEditor().setCurrentPlaybook(p.playbooks.get(0));
      } else {
         FastDrawGUI.currentPlaybookEditor().setCurrentPlaybook(null);
      }
      if (p != null && p.plays.size() > 0) {
         FastDrawGUI.currentPlayEditor().setCurrentPlay(p.plays.get(0));
      } else {
         FastDrawGUI.currentPlayEditor().setCurrentPlay(null);
      }

      switch (tabIdx) {
         case 0:
            FastDrawGUI.getUI().showPlayEditor(true);
            break;
         case 1:
            FastDrawGUI.getUI().showPlaybookEditor(true);
            break;
         case 2:
            FastDrawGUI.getUI().showPreview(true);
            break;



      }


   }

   public void newPlaybook() {
      // Each of these dialogs is parented to the frame containing the current playbook editor.
      new PlaybookDialog(GraphicsUtil.getComponentAncestor(JFrame.class, FastDrawGUI.currentPlaybookEditor()));
   }

   /** Pull up a dialog to allow the user to begin creating a new playbook */
   public void newPlaybookWizard() {
      new NewPlaybookWizard(GraphicsUtil.getComponentAncestor(JFrame.class, FastDrawGUI.currentPlaybookEditor()));
   }

   public void newFastChapter() {
      new FastChapterDialog(GraphicsUtil.getComponentAncestor(JFrame.class, FastDrawGUI.currentPlaybookEditor()), FastDrawGUI.currentPlaybookEditor().getCurrentPlaybook(), null);
   }

   public Playbook getPlaybookByUUID(String uuid) {
      // Linear search; returns null when no playbook has that UUID.
      for (Playbook pb : playbooks) {
         if (pb.getUUID().equals(uuid)) {
            return pb;
         }
      }
      return null;
   }

   public boolean isDirty() {
      return dirty;
   }

   public void setDirty(boolean dirty) {
      // The modified date is refreshed on every call, even when the flag does not change.
      this.modified = new Date();

      // The title bar is only updated when the flag actually flips.
      if (this.dirty != dirty) {
         this.dirty = dirty;

         FastDrawController fdc = Commons.getInstance(FastDrawController.class);
         // Without a controller or current UI the flag still changes, but no title bar update
         // happens.
         if (fdc == null) {
            return;
         }
         FastDrawUI fdui = fdc.getCurrentUI();
         if (fdui == null) {
            return;
         }

         fdui.updateTitleBar();
      }
   }

   public LabelSet getTeamSet() {
      return teamSet;
   }

   public LabelSet getSeriesSet() {
      return seriesSet;
   }

   public LabelSet getCategorySet() {
      return categorySet;
   }

   public Date getCreated() {
      return created;
   }

   public void setCreated(Date created) {
      this.created = created;
   }

   public Date getModified() {
      return modified;
   }

   public void setModified(Date modified) {
      this.modified = modified;
   }

   public String getUUID() {
      return uuid;
   }

   public void setUUID(String uuid) {
      this.uuid = uuid;
   }

   public Play getPlayByUUID(String uuid) {
      // Lookup through playmap, so plays added to getPlays() directly are not found here.
      return playmap.get(uuid);
   }

   public Date getLastSyncDownload() {
      return lastSyncDownload;
   }

   public void setLastSyncDownload(Date lastSyncDownload) {
      this.lastSyncDownload = lastSyncDownload;
   }

   public Date getLastSyncUpload() {
      return lastSyncUpload;
   }

   public void setLastSyncUpload(Date lastSyncUpload) {
      this.lastSyncUpload = lastSyncUpload;
   }

   public DataTree getDatatree() {
      return datatree;
   }

   public void setDatatree(DataTree datatree) {
      this.datatree = datatree;
   }

   /** Stores the Playbooks and the metadata (teams, series, categories, flex fields) into the DataTree */
   public void flushData(boolean serverMode) {
      // Update Playbooks
      savePlaybooks(serverMode);
      // Called from write before the tree is serialized, so the saved tree carries the current
      // playbooks and labels.
      saveMetaData(serverMode);
   }

   public void write(DataOutputStream dos) throws IOException {
      // Full write: all plays and the whole DataTree, regardless of archive flags.
      write(dos, true);
   }

   /** Returns true if anything was written to the file */
   public boolean write(DataOutputStream dos, boolean fullWrite) throws IOException {
      // Counts written items so a partial write can report whether it stored anything.
      int count = 0;

      // Ten-byte file signature; read consumes exactly ten bytes here.
      dos.write("FastDraw\n\0".getBytes());
      dos.writeInt(CURRENT_VERSION);
      dos.writeUTF(uuid);
      // Save time; read skips this value.
      dos.writeLong(System.currentTimeMillis());
      dos.writeLong(created.getTime());
      dos.writeLong(modified.getTime());
      dos.writeLong(lastSyncDownload.getTime());
      dos.writeLong(lastSyncUpload.getTime());
      dos.writeLong(flexfieldsModified.getTime());
      dos.writeLong(0); // Reserved
      // Seven reserved zero bytes, matched by seven skipped bytes in read.
      dos.writeByte(0);
      dos.writeByte(0);
      dos.writeByte(0);
      dos.writeByte(0);
      dos.writeByte(0);
      dos.writeByte(0);
      dos.writeByte(0);
      // Written from the sport's ordinal and mapped back with Sport.getByIndex in read.
      dos.writeByte(sport.ordinal());
      dos.writeInt(sortAscending);
      dos.writeInt(sortBy);
      // Written as reserved; read only treats these two strings as court names for basketball
      // files below version 4, which this writer never produces.
      dos.writeUTF(""); /* reserved */
      dos.writeUTF(""); /* reserved */

      // -----------------------------------------------------

      flushData(runningOnServer); // Store the Playbooks and metadata into the DataTree

      // Record the DataTree as is
      dos.writeByte(DATATYPE_DATATREE);
      // Every record carries a type byte and an archive flag, which read consumes for every
      // record.
      dos.writeBoolean(true); // Doesn't end up being used anyway; just for consistency
      // A partial write stores only the archive-marked part of the tree, copied into a new
      // DataTree, and counts its nodes.
      if (fullWrite) {
         datatree.write(dos);
         count++;
      } else {
         DataTree saveTree = new DataTree();
         saveTree.copyFromArchive(datatree);
         saveTree.write(dos);
         count += saveTree.size();
      }

      for (Play play : plays) {
         // If we're marking to archive, skip any plays that aren't marked to archive
         if (fullWrite || play.isArchive()) {
            // In partial mode only plays marked to archive are written.
            dos.writeByte(DATATYPE_PLAY);
            // The archive flag is kept only in full writes; partial writes store false.
            dos.writeBoolean(fullWrite ? play.isArchive() : false);
            play.write(dos, this);
            count++;
         }
      }

      // Record deleted files
      dos.writeByte(DATATYPE_DELETIONS);
      // Deletions are written in both modes.
      dos.writeBoolean(true); // Doesn't end up being used anyway; just for consistency
      dos.writeInt(deletions.size());
      for (String deletion : deletions) {
         dos.writeUTF(deletion);
      }

      // A full write always returns true because the tree record counts as one item. In partial
      // mode, 0 archived nodes, 2 archived plays and 0 deletions gives 2 and true; all zero gives
      // false.
      return count + deletions.size() > 0;
   }

   /**
    * Sets the contents of this Project by loading it from the file indicated
    * by the given DataInputStream.
    **/
   public void read(DataInputStream dis) throws IOException {
      // Default the Chalk Talk courts to something.
      BasketballCourt chalktalk = new NBACourt().configure(true, false, false, false, true, false, false, false);
      // NBA defaults for the chalk talk and overlay courts; only legacy basketball files replace
      // them.
      BasketballCourt overlay = new NBACourt().configure(false, false, true, false, true, false, false, false);

      // Consumes the ten-byte signature; only its first byte is checked.
      byte[] reserved = new byte[10];
      dis.read(reserved);
      // A file whose first byte is '<' is rejected with the same message as a too-new version.
      if (reserved[0] == '<') {
         throw new IOException("This file cannot be read with the current version of FastDraw.");
      }
      int version = dis.readInt();
      // Newer versions are refused; older versions are read and converted below.
      if (version > CURRENT_VERSION) {
         throw new IOException("This file cannot be read with the current version of FastDraw.");
      }
      uuid = dis.readUTF();
      // Skips the save time that write stores first.
      dis.readLong(); // Reserved Date
      created = new Date(dis.readLong());
      modified = new Date(dis.readLong());
      lastSyncDownload = new Date(dis.readLong());
      lastSyncUpload = new Date(dis.readLong());
      flexfieldsModified = new Date(dis.readLong());
      dis.readLong(); // Reserved Date
      dis.readByte(); /* reserved */
      dis.readByte(); /* reserved */
      dis.readByte(); /* reserved */
      dis.readByte(); /* reserved */
      dis.readByte(); /* reserved */
      dis.readByte(); /* reserved */
      dis.readByte(); /* reserved */
      // A stored Sport.ZERO is treated as basketball.
      sport = Sport.getByIndex(dis.readByte());
      if (sport == Sport.ZERO) {
         sport = Sport.BASKETBALL;
      }
      // Passed to each Play.read call.
      SportModule module = SportFeatureSelector.getModuleForSport(sport);


      // Restores the stored play order; plays are read in file order and are not re-sorted here.
      sortAscending = dis.readInt();
      sortBy = dis.readInt();

      // Files before version 4 held two court class names here, and only basketball files did. Any
      // other file holds two reserved strings in their place.
      if (version < 4 && sport == Sport.BASKETBALL) {
         // Each read or court setup error is reported and loading continues with the default
         // court; only CancelledException stops the read.
         try {
            String name = dis.readUTF();
            // Only the part after the last dot is used, so package-qualified names and bare names
            // match alike.
            name = name.substring(name.lastIndexOf('.') + 1);
            // The checks run top to bottom, so "NCAAMen" must come before "NCAA": "NCAAMensCourt"
            // gets the men's court and "NCAAWomensCourt" falls through to the women's. A name
            // matching none keeps the NBA default.
            if (name.startsWith("NBA")) {
               chalktalk = new NBACourt();
            } else if (name.startsWith("WNBA")) {
               chalktalk = new WNBACourt();
            } else if (name.startsWith("FIBA")) {
               chalktalk = new FIBAOldCourt();
            } else if (name.startsWith("NCAAMen")) {
               chalktalk = new NCAAMensCourt();
            } else if (name.startsWith("NCAA")) {
               chalktalk = new NCAAWomensCourt();
            } else if (name.startsWith("HighSchool")) {
               chalktalk = new HighSchoolCourt();
            }
            // The court is reconfigured even when the name matched nothing.
            chalktalk.configure(true, false, false, false, true, false, false, false);

         } catch (CancelledException e) {
            // Cancellation aborts the whole load instead of being reported as an error.
            throw e;
         } catch (Exception e) {
            new UnhandledExceptionHandler().uncaughtException(e);
         }
         try {
            String name = dis.readUTF();
            name = name.substring(name.lastIndexOf('.') + 1);
            if (name.startsWith("NBA")) {
               overlay = new NBACourt();
            } else if (name.startsWith("WNBA")) {
               overlay = new WNBACourt();
            } else if (name.startsWith("FIBA")) {
               overlay = new FIBAOldCourt();
            } else if (name.startsWith("NCAAMen")) {
               overlay = new NCAAMensCourt();
            } else if (name.startsWith("NCAA")) {
               overlay = new NCAAWomensCourt();
            } else if (name.startsWith("HighSchool")) {
               overlay = new HighSchoolCourt();
            }
            // Configured like the default overlay court, whichever court was chosen.
            overlay.configure(false, false, true, false, true, false, false, false);
         } catch (CancelledException e) {
            throw e;
         } catch (Exception e) {
            new UnhandledExceptionHandler().uncaughtException(e);
         }
      } else {
         // Non-legacy files hold two reserved strings here, as write produces.
         dis.readUTF(); /* reserved */
         dis.readUTF(); /* reserved */
      }


      // -----------------------------------------------------

      boolean savePlaybooks = false; // This is a flag to indicate whether we need to force the resave of the playbooks
      boolean saveMetaData = false; // This is a flag to indicate whether we need to force the resave of the metadata
      // Records are read until the stream reports no bytes available.
      while (dis.available() > 0) {
         // Each record starts with its type byte and archive flag.
         byte type = dis.readByte();
         boolean archive = dis.readBoolean();

         switch (type) {
            case DATATYPE_PLAY:
               // Plays are both listed and indexed by UUID as they are read.
               Play play = Play.read(dis, this, module, chalktalk, overlay);
               play.setArchive(archive);
               plays.add(play);
               playmap.put(play.getUUID(), play);
               break;

            case DATATYPE_PLAYBOOK: {
               // Legacy playbook records are converted; on server runs the flag forces them into
               // the DataTree at the end.
               savePlaybooks = true;
               Playbook pb = new Playbook(this);
               pb.setUUID(dis.readUTF());
               pb.setTitle(dis.readUTF());
               pb.setCreated(new Date(dis.readLong()));
               pb.setModified(new Date(dis.readLong()));

               // Set this playbook's archive flag
               pb.setArchive(archive);

               // Read in the Chapters and their Play References
               int chapterCount = dis.readInt();
               // Each legacy chapter gets exactly one section holding its plays.
               for (int c = 0; c < chapterCount; c++) {
                  String chapterTitle = dis.readUTF();
                  PlaybookChapter chapter = new PlaybookChapter(chapterTitle, pb);
                  chapter.setOpened(dis.readByte() == 1);
                  pb.add(chapter);
                  PlaybookSection section = new PlaybookSection(chapter);
                  chapter.add(section);
                  int playCount = dis.readInt();
                  for (int c2 = 0; c2 < playCount; c2++) {
                     String uuid = dis.readUTF();
                     // PlayRef holds only the UUID; resolvePlayRefs later swaps in the loaded play
                     // or drops the entry.
                     section.add(new PlayRef(this, uuid));
                  }
               }
               // Playbooks created before the cutoff get the 2008 season, others the current season
               if (pb.getCreated().before(Play.cutoff)) {
                  // Legacy playbooks carry no season, so one is derived from the creation date.
                  pb.setSeason(2008);
               } else {
                  pb.setSeason(SeasonComboBox.getCurrentSeason());
               }

               // And attach the playbook to the document!
               playbooks.add(pb);
               break;
            }

            case DATATYPE_PLAYBOOK2: {
               savePlaybooks = true;
               Playbook pb = new Playbook(this);
               pb.setUUID(dis.readUTF());
               pb.setTitle(dis.readUTF());
               pb.setCreated(new Date(dis.readLong()));
               pb.setModified(new Date(dis.readLong()));
               // Seasons below 2002 become 2008; for example 0 becomes 2008, while 2010 is kept.
               pb.setSeason(dis.readInt());
               if (pb.getSeason() < 2002) {
                  pb.setSeason(2008);
               }

               // Set this playbook's archive flag
               pb.setArchive(archive);

               // Read in the Chapters
               int chapterCount = dis.readInt();
               for (int c = 0; c < chapterCount; c++) {
                  String chapterTitle = dis.readUTF();
                  PlaybookChapter chapter = new PlaybookChapter(chapterTitle, pb);
                  // The chapter type byte chooses what follows; any other type reads nothing more
                  // and adds the plain, empty chapter.
                  byte chapterDataType = dis.readByte();
                  if (chapterDataType == DATATYPE_FASTCHAPTER) {
                     // Java evaluates arguments left to right, so the stream order is team UUID,
                     // series UUID, then two ints. Team and series are looked up at this point, so
                     // their labels must already have been read.
                     chapter = new FastChapter(pb, chapterTitle, teamSet.getByUUID(dis.readUTF()), seriesSet.getByUUID(dis.readUTF()), dis.readInt(), dis.readInt());
                  } else if (chapterDataType == DATATYPE_AUTOCHAPTER) {
                     // Auto chapters carry one int; the second FastChapter value is 0.
                     chapter = new FastChapter(pb, chapterTitle, teamSet.getByUUID(dis.readUTF()), seriesSet.getByUUID(dis.readUTF()), dis.readInt(), 0);
                  } else if (chapterDataType == DATATYPE_CHAPTER) {
                     // Plain chapters carry an opened byte, where 1 means opened, and their play
                     // UUIDs in one section.
                     chapter.setOpened(dis.readByte() == 1);
                     PlaybookSection section = new PlaybookSection(chapter);
                     chapter.add(section);
                     int playCount = dis.readInt();
                     for (int c2 = 0; c2 < playCount; c2++) {
                        String uuid = dis.readUTF();
                        section.add(new PlayRef(this, uuid));
                     }
                  }
                  // The chapter is added whichever type it had, replacing the plain chapter for
                  // fast and auto types.
                  pb.add(chapter);
               }

               // And attach the playbook to the document!
               playbooks.add(pb);
               break;
            }

            case DATATYPE_DATATREE:
               // The tree record replaces the project's tree wholesale.
               datatree = DataTree.read(dis);
               // If we load a project with a datatree, that is getting saved, we need to add this listener
               datatree.addListDataListener(dirtyDataListener);
               // Labels and flex fields stored in the tree are added to the sets, after any legacy
               // label records read earlier.
               loadMetaData();
               break;

            case DATATYPE_TEAM:
               saveMetaData = true;
               // Legacy label records carry UUID and text; order and last-modified start at 0 and
               // are set later.
               teamSet.add(new LabelSet.Label(dis.readUTF(), dis.readUTF(), 0, 0L));
               // Two longs follow the label and are skipped.
               dis.readLong(); /* reserved date */
               dis.readLong(); // Date
               break;

            case DATATYPE_SERIES:
               saveMetaData = true;
               seriesSet.add(new LabelSet.Label(dis.readUTF(), dis.readUTF(), 0, 0L));
               dis.readLong(); /* reserved date */
               dis.readLong(); // Date
               break;

            case DATATYPE_CATEGORY:
               saveMetaData = true;
               categorySet.add(new LabelSet.Label(dis.readUTF(), dis.readUTF(), 0, 0L));
               dis.readLong(); /* reserved date */
               dis.readLong(); // Date
               break;

            case DATATYPE_FLEXFIELD:
               saveMetaData = true;
               // Legacy flex fields take their order from how many were read before, so the first
               // gets 0, the second 1.
               flexfields.add(new FlexField(dis.readUTF(), dis.readInt(), dis.readInt(), flexfields.size(), dis.readBoolean()));
               break;

            case DATATYPE_DELETIONS:
               // A count followed by that many UUID strings.
               int deletionsCount = dis.readInt();
               for (int i = 0; i < deletionsCount; i++) {
                  deletions.add(dis.readUTF());
               }
               break;
         }
      }

      // Fill in the order values
      {
         // Team and series orders are reassigned as positions after sorting, 0, 1, 2, overriding
         // stored order values; categories keep theirs.
         int order = 0;
         teamSet.sort();
         for (LabelSet.Label l : teamSet) {
            l.setOrder(order++);
         }
      }
      {
         int order = 0;
         seriesSet.sort();
         for (LabelSet.Label l : seriesSet) {
            l.setOrder(order++);
         }
      }

      // Old basketball files used a "Templates" team; its plays become building blocks and the
      // team is renamed.
      if (sport == Sport.BASKETBALL && version < 4) {
         // Convert "Templates" to "Building Blocks"

         for (Play play : plays) {
            play.setBuildingBlock("Templates".equals(play.getTeam().toString()));
         }
         try {
            // Any exception here, for example when no "Templates" team exists, is ignored.
            getTeamSet().getByText("Templates").setText(BUILDINGBLOCKS);
            getTeamSet().sort();
         } catch (Exception e) {
            // No big deal.
         }
      }

      // On server runs legacy data is written straight into the DataTree; on the desktop,
      // positions are loaded instead, and the next write saves the data through flushData.
      if (runningOnServer) {
         if (saveMetaData) {
            saveMetaData(runningOnServer);
         }
         if (savePlaybooks) {
            savePlaybooks(runningOnServer);
         }
      } else {
         // Positions come from the DataTree, so this must follow the tree record.
         loadPositions();
      }
   }

   public void loadPositions() {
      // Load in the positions
      if (sport == Sport.FOOTBALL) {
         // Each list is rebuilt from the "positions.list" bytes held in the tree.
         positions = new FootballPositions(datatree.getByteArray("positions.list"));
      } else if (sport == Sport.SOCCER) {
         positions = new SoccerPositions(datatree.getByteArray("positions.list"));
      } else if (sport != Sport.BASKETBALL) {
         // Basketball keeps positions as is, so after read it stays null.
         positions = new GenericPositions(datatree.getByteArray("positions.list"));
      }
   }

   /**
    * Walk through the loaded Playbooks and resolve any PlayRef objects into
    * Plays.
    **/
   public void resolvePlayRefs() {
      // Only plain chapters hold PlayRefs; fast chapters are skipped.
      for (Playbook pb : playbooks) {
         for (PlaybookChapter chapter : pb) {
            if (chapter instanceof FastChapter) {
               continue;
            }
            for (PlaybookSection section : chapter.getSections()) {
               // Iterates backward so a removal does not shift entries not yet visited. With refs
               // at 0, 1 and 2 where 1 is missing: 2 is replaced, 1 removed, 0 replaced.
               for (int i = section.size() - 1; i >= 0; i--) {
                  Play play = section.get(i);
                  if (play instanceof PlayRef) {
                     // References to plays that were not loaded are dropped.
                     Play actual = playmap.get(play.getUUID());
                     if (actual != null) {
                        section.set(i, actual);
                     } else {
                        section.remove(i);
                     }
                  }
               }
            }
         }
      }
   }

   public boolean isRunningOnServer() {
      return runningOnServer;
   }

   public void setRunningOnServer(boolean runningOnServer) {
      this.runningOnServer = runningOnServer;
   }

   public void markAllToArchive(boolean archive) {
      // Sets the flag on plays and tree nodes alike, which decides what write(dos, false) stores.
      for (Play play : plays) {
         play.setArchive(archive);
      }
      datatree.markAllToArchive(archive);
   }

   private static File defaultDataFolder = null;

   /** Returns the default data folder, creating it and moving recent files into it if necessary */
   public static File getDefaultDataFolder() {
      // The path is computed once per run and cached, ending in a folder named after the current
      // sport.
      if (defaultDataFolder == null) {
         // On Mac the folder uses a '/' path under the user home from install4j. On every other OS
         // it is under user.home, with the system's separator. The folder name is followed by the
         // current sport.
         defaultDataFolder = new File((System.getProperty("os.name").startsWith("Mac") ?
               Util.getUserHome() + "/FastDraw Files/" :
               System.getProperty("user.home") + File.separator + "FastDraw Files" + File.separator) + SportModule.getCurrent().getSport());
      }
      // Setup only runs when the folder does not exist yet.
      if (!defaultDataFolder.exists()) {
         Preferences prefs = ProgramSettings.getPreferences();

         defaultDataFolder.mkdirs();
         // Recent files are only moved if the folder could be created.
         if (defaultDataFolder.exists()) {
            // Move any reasonable recent files into this directory. Check to see that they're valid files for the current sport -- skip otherwise.
            try {
               StringBuffer sb = new StringBuffer();
               for (String s : RecentFiles.getRecentFiles(prefs)) {
                  // Empty entries are skipped, and only entries that are kept are written back, so
                  // they leave the list.
                  if (s.length() == 0) {
                     continue;
                  }
                  File f = new File(s);
                  // Missing files are left out of the rebuilt recent list.
                  if (f.exists()) {
                     try {
                        // Each recent file is fully loaded to check its sport; unreadable or
                        // wrong-sport files are skipped and leave the list.
                        if (load(f).getSport() != SportModule.getCurrent().getSport()) {
                           // wrong sport; skip it.
                           continue;
                        }
                     } catch (Exception e) {
                        // Problem reading file; skip it
                        continue;
                     }
                     // It's a valid SportModule.getCurrent().getSport()
                     // file; move it to our default data folder
                     File f2 = new File(defaultDataFolder, f.getName());
                     // When the folder already has a file of that name, the list points at it and
                     // the original is not moved.
                     if (f2.exists()) {
                        // A file with this name already exists; use it.
                        sb.append(f2.getAbsolutePath()).append("\n");
                     } else {
                        try {
                           // The moved path is recorded on a successful rename; otherwise the
                           // original path is kept.
                           sb.append(f.renameTo(f2) ? f2.getAbsolutePath() : s).append("\n");
                        } catch (Exception e) {
                           sb.append(s).append("\n");
                        }
                     }
                  }
               }
               // The rebuilt list replaces the stored recent files, one path per line.
               prefs.put(RecentFiles.getRecentFilesKey(), sb.toString());
            } catch (Exception e) {
               new UnhandledExceptionHandler().uncaughtException(e);
            }
            try {
               // Flush failures are ignored; the values are still set in the Preferences object.
               prefs.flush();
            } catch (Exception e) {
            }

         }

         // If there is no usable backup location set, set it to a folder in the default data folder
         if (prefs.get("backup.location", "").trim().length() == 0 || prefs.get("backup.location", "").startsWith("/Library")) {
            // A "/Library" location is also replaced, along with an empty one, by a folder inside
            // the data folder.
            File backupLocation = new File(defaultDataFolder, "Local Backup");
            backupLocation.mkdirs();
            prefs.put("backup.location", backupLocation.getAbsolutePath());
         }

      }

      return defaultDataFolder;
   }

   public void loadPlaybooks(boolean refreshView) {
      // Every DataTree child of the "playbooks" node becomes a Playbook appended to the existing
      // list; other entries are ignored.
      for (Object o : getDatatree().putDataTree("playbooks")) {
         if (o instanceof DataTree) {
            DataTree tree = (DataTree) o;
            Playbook pb = new Playbook(this, tree);
            playbooks.add(pb);
         }
      }

      Preferences prefs = ProgramSettings.getPreferences();
      if (refreshView) {
         // The collapsed-node state is read with the current project's UUID, not necessarily this
         // project's.
         FastDrawGUI.currentPlaybookLibrary().rebuild(prefs.get(PLAYBOOK_COLLAPSED_NODES + getCurrent().getUUID(), ""));
      }
   }

   public void sortPlaybooks() {
      // Uses Playbook's own natural ordering.
      Collections.sort(playbooks);
   }

   public void savePlaybooks(boolean serverMode) {
      // Save Playbooks State
      if (!serverMode) {
         // Desktop only: the library tree state is saved under the current project's UUID before
         // the playbooks are stored.
         String collapsedNodes = FastDrawGUI.currentPlaybookLibrary().storeTree();
         Preferences prefs = ProgramSettings.getPreferences();
         prefs.put(PLAYBOOK_COLLAPSED_NODES + getCurrent().getUUID(), collapsedNodes);
         try {
            prefs.flush();
         } catch (Exception e) {// Nothing to do
         }
      }

      // Each playbook saves into a child node named by its UUID, so a re-save reuses the same
      // node.
      DataTree dt = getDatatree().putDataTree("playbooks");

      // Save the playbooks in reverse order
      for (int i = playbooks.size() - 1; i >= 0; i--) {
         // Playbooks are saved from last to first.
         Playbook pb = playbooks.get(i);
         pb.save(dt.putDataTree(pb.getUUID()));
      }
   }

   private void loadMetaData() {
      // Load teams, series, categories and flex fields
      for (Object o : getDatatree().putDataTree("teams")) {
         // Non-tree entries under each node are ignored; missing values fall back to the defaults
         // given.
         if (o instanceof DataTree) {
            DataTree tree = (DataTree) o;
            // Node names are the label UUIDs, matching what saveMetaData writes.
            teamSet.add(new LabelSet.Label(tree.getName(),
                  tree.getString("text", "team"),
                  tree.getInteger("order", 0),
                  tree.getLong("lastModified", 0L)));
         }
      }


      for (Object o : getDatatree().putDataTree("series")) {
         if (o instanceof DataTree) {
            DataTree tree = (DataTree) o;
            seriesSet.add(new LabelSet.Label(tree.getName(),
                  tree.getString("text", "series"),
                  tree.getInteger("order", 0),
                  tree.getLong("lastModified", 0L)));
         }
      }

      for (Object o : getDatatree().putDataTree("categories")) {
         if (o instanceof DataTree) {
            DataTree tree = (DataTree) o;
            categorySet.add(new LabelSet.Label(tree.getName(),
                  tree.getString("text", "category"),
                  tree.getInteger("order", 0),
                  tree.getLong("lastModified", 0L)));
         }
      }

      for (Object o : getDatatree().putDataTree("flexfields")) {
         if (o instanceof DataTree) {
            DataTree tree = (DataTree) o;
            // Defaults are label "field", width 25, slot 0, order 0, visible true.
            flexfields.add(new FlexField(tree.getString("label", "field"),
                  tree.getInteger("width", 25),
                  tree.getInteger("slot", 0),
                  tree.getInteger("order", 0),
                  tree.getBoolean("visible", true)));
         }
      }

      // Sets and flex fields are sorted after loading, so reading order in the tree does not
      // matter.
      teamSet.sort();
      seriesSet.sort();
      categorySet.sort();
      Collections.sort(flexfields);
   }

   private void saveMetaData(boolean serverMode) {
      // Save Teams State
      getDatatree().removePermanently("teams");
      // Each label node was removed permanently before the node is rebuilt, so labels dropped from
      // a set do not remain in the tree.
      DataTree dt = getDatatree().putDataTree("teams");

      for (LabelSet.Label label : teamSet) {
         // Each label is stored under its UUID with its text, order and last-modified time.
         DataTree labelnode = dt.putDataTree(label.getUUID());
         labelnode.put("text", label.getText());
         labelnode.put("order", label.getOrder());
         labelnode.put("lastModified", label.getLastModified());
      }

      // Save Series State
      getDatatree().removePermanently("series");
      dt = getDatatree().putDataTree("series");

      for (LabelSet.Label label : seriesSet) {
         DataTree labelnode = dt.putDataTree(label.getUUID());
         labelnode.put("text", label.getText());
         labelnode.put("order", label.getOrder());
         labelnode.put("lastModified", label.getLastModified());
      }

      // Save Categories State
      getDatatree().removePermanently("categories");
      dt = getDatatree().putDataTree("categories");

      for (LabelSet.Label label : categorySet) {
         DataTree labelnode = dt.putDataTree(label.getUUID());
         labelnode.put("text", label.getText());
         labelnode.put("order", label.getOrder());
         labelnode.put("lastModified", label.getLastModified());
      }

      // Save Flex Field State
      getDatatree().removePermanently("flexfields");
      dt = getDatatree().putDataTree("flexfields");

      for (FlexField ff : flexfields) {
         // Flex fields are keyed by slot number rather than by a UUID.
         DataTree ffnode = dt.putDataTree(String.valueOf(ff.slot));
         ffnode.put("label", ff.label);
         ffnode.put("width", ff.width);
         ffnode.put("slot", ff.slot);
         ffnode.put("order", ff.order);
         ffnode.put("visible", ff.visible);
      }


   }

   public void setAllPlaysChecked(boolean checked) {
      for (Play play : plays) {
         // The checked flag lives on each play and drives the checked-play queries below.
         play.checked = checked;
      }
   }

   public int getCheckedPlayCount() {
      int count = 0;
      for (Play play : plays) {
         if (play.checked) {
            count++;
         }
      }
      return count;
   }

   public boolean arePlaysChecked() {
      for (Play play : plays) {
         // Stops at the first checked play.
         if (play.checked) {
            return true;
         }
      }
      return false;
   }

   public List<Playbook> getPlaybooks() {
      // Read-only view; changes must go through addPlaybook and deletePlaybook.
      return Collections.unmodifiableList(playbooks);
   }

   public List<Play> getPlays() {
      // The live list is returned; adding or removing through it bypasses playmap and deletions.
      return plays;
   }

   public ArrayList<String> getDeletions() {
      // The live list, so callers can change what the next write stores.
      return deletions;
   }


   public List<Play> getCheckedPlays() {
      // A new list of checked plays in current play order.
      ArrayList<Play> retval = new ArrayList<Play>();

      for (Play play : plays) {
         if (play.checked) {
            retval.add(play);
         }
      }

      return retval;
   }

   /** Whether the current play library is showing building blocks */
   public boolean isBuildingBlock() {
      // Delegates to the play library and returns false when none exists.
      if (FastDrawGUI.currentPlayLibrary() != null) {
         return FastDrawGUI.currentPlayLibrary().isBuildingBlock();
      }
      return false;
   }

}
