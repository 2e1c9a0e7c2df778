/*
 * Draws and runs a sliding-tile puzzle on a square grid of tiles on a MIDP canvas, with one empty
 * cell. The constructor sizes the grid from the canvas, builds the tiles in solved order and
 * shuffles them. Key presses map to direction codes, which move() turns into a swap between the
 * empty cell and a neighbour through getMoveID() and switchen(). The field gsts gates this flow:
 * shuffling sets it to 0 so that moves skip the win check and repaint, and only state 1 accepts
 * keys. Reaching state 2 shows an alert and blocks further input until the next shuffle.
 */
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class FGrid extends Canvas implements CommandListener {


   FElement  data[];
   int	     elcountb;
   int 	     elcounth;
   int       elcount;

   int       cw;   //display canvas breite
   int       ch;   //display canvas hoehe

   int       gw;   // breite des grid
   int       gh;   // hoehe des grid
   int       gx;	   // x pos des grid
   int       gy;	   // y pos des grid

   int       elw;  // breite eines elements
   int       elh;  // hoehe eines elements

   /**
    * Index in data of the empty cell; switchen keeps it current after every swap.
    */
   int       elleerid;

   int       gsts; // status 0 mischen, 1 spiel laeuft, 2 geloest

   String    lictest = "";

   MIDlet    anw;
   Display   disp;


   Command   cend;
   Command   cmix;

   Random    rand;

   public FGrid ( int eb, int eh, MIDlet a ) {

      super ();

      anw = a;
      disp=Display.getDisplay (anw);

      rand = new Random();


      elcountb = eb;
      elcounth = eh;
      elcount = elcountb * elcounth;

      cw = getWidth ();
      ch = getHeight ();

      gw = cw;
      gh = ch;

      // Takes the shorter canvas side less 5 so the grid is square. For example, a 240x320 canvas
      // gives 235, which trims to 232 for 4 columns, so elw is 58, gx is 4 and gy is 44.
      if (gw < gh) {
         gh = gw -5;
         gw = gw -5;
      } else {
         gw = gh -5;
         gh = gh -5;
      }

      gw -= gw % elcountb;
      gh -= gh % elcounth;

      gx = (cw - gw) / 2;
      gy = (ch - gh) / 2;


      elw = gw / elcountb;
      elh = gh / elcounth;



      // The last cell starts empty, and each tile's dest is its solved index, which winner()
      // compares against.
      elleerid = elcount - 1;
      data = new FElement[elcount];

      for (int i =0; i<elcount; i++) {
	 if (i != elleerid) {
	    data[i] = new FElement ("" + (i+1), i, 1, this );
	 } else {
	    data[i] = new FElement ("", i, 0, this );
	 }
      }

      // Mixing only applies legal slides, so the shuffled layout can always be solved again.
      mixen (50);

      setCommandListener (this);
      cend = new Command( "Ende" , Command.EXIT, 1);
      addCommand (cend);
      cmix = new Command( "Mischen" , Command.SCREEN, 1);
      addCommand (cmix);

   }

   public void commandAction(Command c, Displayable d) {
      if (c==cend) {
	 anw.notifyDestroyed();
      }
      if (c==cmix) {
	 mixen (40);
	 repaint ();
      }
   }




   protected void paint ( Graphics g ) {

      g.setColor (200,200,250);
      g.fillRect ( 0,0, getWidth (), getHeight () );
      g.setColor (0);

      ausgabe (g);


      g.setColor (0);
      g.drawString (lictest, gx, gy, Graphics.TOP | Graphics.LEFT);
   }

   public FElement getElement (int i) {
      return data[i];
   }

   public void ausgabe (Graphics g) {

      g.setColor (150,150,150);
      g.fillRect (gx,gy,gw,gh);
      g.setColor (0);
      g.drawRect (gx, gy, gw, gh);

      g.setFont (Font.getFont (Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));

      //Grafische Ausgabe der Elemente
      for (int i =0; i < data.length; i++){
	 data[i].printElement (g, i);
      }
   }


   /**
    * Berechnet die ID jenes Elementes, das neuesterdings
    * in die Stelle der ID des Loches ruecken soll.
    * Parameter: weohin hinbewegen
    */
   protected int getMoveID(int direction) {

      int bewID = -1;

      int ziffAnf = 0;
      int ziffEnd = elcount - 1;
      switch (direction) {
      // left
      case 1:
	 if (elleerid % elcountb == 0) {
	    bewID = -1;
	 } else {
	    bewID = elleerid - 1;
	 }
	 break;
      // up
      case 2:
	 bewID = elleerid - elcountb;
	 if (bewID < ziffAnf) {
	    bewID = -1;
	 }
	 break;
      // right
      case 3:
	 bewID = elleerid + 1;
	 // A right neighbour whose index is a multiple of the row width has wrapped to the next row.
	 if (bewID%elcountb == 0) {
	    // letztes element der reihe
	    bewID = -1;
	 }
	 break;
      // down
      case 4:
	 bewID = elleerid + elcountb;
	 if (bewID > ziffEnd) {
	    //letzte reihe
	    bewID = -1;
	 }
	 break;
      }
      return bewID;
   }

   protected int switchen (int src, int tar) {

      FElement x1 = data[src];
      FElement x2 = data[tar];

      data[tar] = x1;
      data[src] = x2;

      // The caller passes the hole as tar, so after the swap the hole sits at src.
      elleerid = src;
      return 1;

   }




   /**
    * 0 keine bewegung
    * 1 bewegung
    */
   protected int move(int direction) {

      int bewID = getMoveID(direction);

      if (bewID == -1) {
	 return 0;
      }

      switchen (bewID, elleerid);

      // While mixing (gsts 0), moves neither check for a win nor repaint.
      if (gsts == 1) {
	 if (winner ()) {
	    gsts = 2;
	    showWinnerInfo ();
	 } else {
	    repaint ();
	 }

      }

      return 1;

   }



   /**
    * false nein
    * true ist winner
    */
   protected boolean winner() {

      for (int i = 0; i<elcount; i++){
	 if (data[i].dest != i) {
	    return false;
	 }
      }
      return true;
   }


   protected void showWinnerInfo (){
      Alert s;
      //anzeige des spielstandes
      s = new Alert ("WINNER",
		     "You are a Winner!",
		     null,
		     null);

      s.setTimeout (2000);
      disp.setCurrent(s, this);
   }




   /**
    * fuehrt max zufaellige zuege aus,
    * ohne dabei auf einen sieg zu pruefen.
    */
   protected void mixen (int max) {

      gsts = 0;

      // Moves that hit an edge return 0 yet still count, so fewer than max slides may happen.
      for (int i = 0; i < max; i++) {

	 move (getZufallszahl (4));

      }

      gsts = 1;
   }


   protected int getZufallszahl (int zfmax) {
      int zufall = Math.abs(rand.nextInt());
      // Gives a value from 1 to zfmax, matching the four direction codes.
      return (zufall%zfmax)+1;
   }

   protected void keyPressed (int keyCode) {

      int keyAction = getGameAction(keyCode);

      if (gsts != 1) {
	 return;
      }


      // Each key picks the tile on the opposite side of the hole, so LEFT slides the tile right of
      // the hole leftwards into it.
      switch(keyAction) {
      case LEFT:
         move(3);
         break;
      case RIGHT:
         move(1);
         break;
      case UP:
         move(4);
         break;
      case DOWN:
         move(2);
         break;
      default:
         break;
      }
   }

   /*
     n#classe
  Description
  dient zur speicherung und ausgabe eines Fliesenelementes
  mit einer Zahl
    */
  class FElement {

     /**
      * Tiles reach grid fields like gx and elw directly as an inner class; grid supplies the label
      * lookup.
      */
     FGrid grid;

     String anz;
     int    dest;
     /**
      * A value of 1 marks a numbered tile and 0 marks the empty cell.
      */
     int    typ;


     public FElement ( String a, int d, int t, FGrid g) {
	anz = a;
	dest = d;
	typ = t;
	grid = g;

     }

     protected int getX (int i) {
	return gx + (i % elcountb) * gw / elcountb;
     }

     protected int getY (int i) {
	return gy + (i / elcountb) * gh / elcounth;
     }

     public void printElement (Graphics g, int i) {

	int x = getX(i);
	int y = getY(i);

	// nur kacheln bekommen einen weissen hintergrund, die leere nicht
	if (typ == 1) {
	   g.setColor (0xffffff);
	   g.fillRect (x + 2, y + 2, elw-2, elh-2);
	}

     g.setColor (80,20,80);
     g.drawString (grid.getElement (i).anz,
		   x + elw/2,
		   y + elh/4,
		   Graphics.HCENTER | Graphics.TOP);
     }

  }

}
