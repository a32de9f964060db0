/*
 * Shows the FastMotion strip: an Auto toggle, four motion-type toggles that act as a group with at
 * most one chosen, a hint label and an auto-switch checkbox. Each click on Auto or on a motion
 * toggle fires a MOTION_TYPE property change carrying getSelectedMotion, which is NONE while no
 * type is chosen. The handler given to setHandler receives the checkbox state, and motionCompleted
 * returns the tip, the choices and Auto to their starting state.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.stencil.RouteStencil;
import com.google.inject.Inject;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

public class FastMotionPanel extends JInsetPanel {

	public static final String MOTION_TYPE = "MotionType";

	JToggleButton autoLine = new JToggleButton("Auto");
	JToggleButton cut = new JToggleButton(Resources.createImageIcon("stencil/images/curvedcut.png"));
	JToggleButton screen = new JToggleButton(Resources.createImageIcon("stencil/images/curvedscreen.png"));
	JToggleButton pass = new JToggleButton(Resources.createImageIcon("stencil/images/curvedpass.png") );
	JToggleButton dribble = new JToggleButton(Resources.createImageIcon("stencil/images/curveddribble.png"));
	private JCheckBox enableFastMotion = new JCheckBox("<html>Auto-switch to<br>FastMotion</html>");
    JLabel tip = new JLabel();
    private static final String TIP_PREFIX="<html><b>FastMotion:</b> ";
    private static final String TIP_SUFFIX="</html>";
    public static final String DEFAULT_TIP="Draw along the desired motion path.  Press ESC to cancel.";

    /**
     * Null until setHandler is called; checkbox changes made before then are not forwarded.
     */
    FastMotionHandler handler;
	
	/** Creates a new FastMotionPanel */
	@Inject
	public FastMotionPanel() {
	    super(new BorderLayout(10,1));
	    setBackground(FastDrawGUI.tooltipbackground);
        setInsets(2, 2, 0, 0);
	    
		cut.setMargin(new Insets(0,4,0,4));
		screen.setMargin(new Insets(0,4,0,4));
		pass.setMargin(new Insets(0,4,0,4));
		dribble.setMargin(new Insets(0,4,0,4));
		autoLine.setMargin(new Insets(0,4,0,4));
		// The four motion toggles share a one-row grid placed to the right of Auto.
		JInsetPanel motionPane = new JInsetPanel( new GridLayout(1,4), cut, screen, pass, dribble );
		motionPane.setOpaque(false);
		JInsetPanel motionChoice = new MatrixPanel(1,4,4,0,new Object[]{autoLine,motionPane});
		motionChoice.setOpaque(false);
		tip.setFont(new Font("Sans Serif",Font.PLAIN,10));
		enableFastMotion.setFont(new Font("Sans Serif",Font.PLAIN,10));
		setTip(DEFAULT_TIP);

        enableFastMotion.setOpaque(false);
        enableFastMotion.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            if (handler!=null)
              handler.setFastMotionEnabled(enableFastMotion.isSelected());
          }
        });
		
		add( motionChoice,BorderLayout.WEST);
		add( enableFastMotion,BorderLayout.EAST);
		add( tip, BorderLayout.CENTER);
		
		cut.addActionListener( choiceListener);
		screen.addActionListener( choiceListener);
		pass.addActionListener( choiceListener);
		dribble.addActionListener( choiceListener);
		autoLine.addActionListener( autoListener);
		// Auto starts selected, so getSelectedMotion returns NONE; setSelected fires no action
		// event, so no MOTION_TYPE change is sent here.
		autoLine.setSelected( true);
		
	}
	
	/**
	 * Keeps the clicked toggle's new state, clears the other three, and turns Auto on exactly when
	 * that toggle ended up off. With cut chosen, clicking pass leaves only pass on and Auto off;
	 * clicking pass again leaves none chosen and Auto on. The old value is null, so the change
	 * event fires every time.
	 */
	private final ActionListener choiceListener = new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			JToggleButton b = ((JToggleButton)e.getSource());
			boolean selected = b.isSelected();
			clearMotionType();
			b.setSelected(selected);
			autoLine.setSelected( !selected );
			firePropertyChange(MOTION_TYPE,null,getSelectedMotion() );
		}
		
	};
	
	/**
	 * Turning Auto on clears every motion type; turning it off while no type is chosen switches it
	 * straight back on, so a click on Auto alone cannot leave both Auto and every type off.
	 */
	private final ActionListener autoListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if( autoLine.isSelected() )
				clearMotionType();
			else if( getSelectedMotion() == RouteStencil.RouteType.NONE )
				autoLine.setSelected(true);
			firePropertyChange(MOTION_TYPE,null,getSelectedMotion() );		
		}
	};

	private void clearMotionType() {
		cut.setSelected(false);
		screen.setSelected(false);
		pass.setSelected(false);
		dribble.setSelected(false);
	}
	
	/**
	 * The checks run in the order cut, pass, screen, dribble, and the first selected toggle wins.
	 */
	public RouteStencil.RouteType getSelectedMotion() {
		if( this.cut.isSelected() ) return RouteStencil.RouteType.CUT;
		if( this.pass.isSelected() ) return RouteStencil.RouteType.PASS;
		if( this.screen.isSelected() ) return RouteStencil.RouteType.SCREEN;
		if( this.dribble.isSelected() ) return RouteStencil.RouteType.DRIBBLE;
		else return RouteStencil.RouteType.NONE;
	}
	
	/**
	 * Sets the toggles without touching Auto or firing events; NONE matches no case and leaves all
	 * four cleared.
	 */
	public void showMotionType( RouteStencil.RouteType type ) {
		this.clearMotionType();
		switch( type ) {
		case CUT:
			this.cut.setSelected(true);
			break;
		case SCREEN:
			this.screen.setSelected(true);
			break;
		case PASS:
			this.pass.setSelected(true);
			break;
		case DRIBBLE:
			this.dribble.setSelected(true);
			break;
		}
	}
	
	public void setTip(String text) {
		this.tip.setText( TIP_PREFIX + text + TIP_SUFFIX );
	}
	
	public boolean isAuto() {
		return autoLine.isSelected();
	}
	
	public void setAuto(boolean nowAuto) { autoLine.setSelected(nowAuto); }
	
    public void motionCompleted() {
    	setTip( DEFAULT_TIP );
    	clearMotionType();
    	setAuto(true);
    }

    public void setHandler(FastMotionHandler handler) {
      this.handler=handler;
    }

    public FastMotionHandler getHandler() {
      return handler;
    }

    /**
     * setSelected fires an item event when the state changes, so the new state also reaches the
     * handler when one is set.
     */
    public void setEnableButtonState(boolean enabled) {
      enableFastMotion.setSelected(enabled);
    }
}
