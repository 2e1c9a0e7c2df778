/*
 * Runs the Fliesen MIDlet in MicroEmulator without a window, waits in the setup until its FGrid
 * canvas is on screen, and then plays through the emulator's display access. The tests check the
 * shuffled 4x4 start board, tile moves by arrow key, the winner alert and the key lock after it,
 * reshuffling, and ending the MIDlet. The helpers can put the tiles in solved order, press a key
 * and wait for it to be handled, and poll a condition for up to five seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Startet Fliesen im MicroEmulator ohne Fenster, wie ein Telefon,
 * und spielt es ueber den Host.
 */
public class FliesenTest {

   FGrid grid;

   @Before
   public void starten () throws Exception {
      Headless.main (new String[] {"--usesystemclassloader", "--quiet", "Fliesen"});
      // The anw check accepts only a grid owned by the MIDlet just started, so a canvas left from
      // an earlier start does not end the wait.
      warten (() -> anzeige ().getCurrent () instanceof FGrid
	      && ((FGrid) anzeige ().getCurrent ()).anw == MIDletBridge.getCurrentMIDlet ());
      grid = (FGrid) anzeige ().getCurrent ();
   }

   @Test
   public void startZeigtGemischtesBrett () {
      assertEquals (4, grid.elcountb);
      assertEquals (4, grid.elcounth);
      pruefeBrett ();
   }

   @Test
   public void pfeiltastenSchiebenDieFliese () throws Exception {
      ordnen ();
      taste (Canvas.LEFT);   // rechts der luecke ist der rand: nichts bewegt sich
      taste (Canvas.RIGHT);
      taste (Canvas.DOWN);
      taste (Canvas.LEFT);
      taste (Canvas.UP);
      // Traced from the gap at 15: RIGHT moves "15" into it (gap 14), DOWN moves "11" (gap 10),
      // LEFT moves "12" (gap 11), UP moves "15" (gap 15).
      String[] erwartet = {"1","2","3","4", "5","6","7","8", "9","10","12","15", "13","14","11",""};
      for (int i = 0; i < 16; i++) {
	 assertEquals ("feld " + i, erwartet[i], grid.data[i].anz);
      }
   }

   @Test
   public void mischenNachSiegSpieltWieder () {
      ordnen ();
      // A state other than 1 plus a seeded Random gives a repeatable shuffle from a finished game,
      // and pruefeBrett then expects state 1 again.
      grid.gsts = 2;
      grid.rand = new Random (1);
      anzeige ().commandAction (grid.cmix, grid);
      assertFalse (grid.winner ());
      pruefeBrett ();
   }

   @Test
   public void siegZeigtWinnerUndSperrtTasten () throws Exception {
      ordnen ();
      // Swapping 14 and 15 leaves one move to win. After the alert closes, RIGHT would pull tile
      // 15 into the gap, so a gap still at 15 shows the keys are locked.
      grid.switchen (14, 15);
      taste (Canvas.LEFT);
      warten (() -> anzeige ().getCurrent () instanceof Alert);
      Alert info = (Alert) anzeige ().getCurrent ();
      assertEquals ("WINNER", info.getTitle ());
      assertEquals ("You are a Winner!", info.getString ());
      assertEquals (2000, info.getTimeout ());
      warten (() -> anzeige ().getCurrent () == grid);
      taste (Canvas.RIGHT);
      assertEquals (15, grid.elleerid);
   }

   @Test
   public void endeBeendetDasMidlet () throws Exception {
      anzeige ().commandAction (grid.cend, grid);
      warten (() -> MIDletBridge.getCurrentMIDlet () != grid.anw);
   }

   @Test
   public void getMoveIdAmRandUndInnen () {
      // Directions 1 to 4 return the index left of, above, right of and below the gap, or -1 when
      // the gap is at that edge.
      int[][] faelle = {
	 // luecke, richtung, erwartet
	 {4, 1, -1}, {5, 1, 4},
	 {3, 2, -1}, {5, 2, 1},
	 {7, 3, -1}, {5, 3, 6},
	 {13, 4, -1}, {5, 4, 9},
      };
      for (int[] f : faelle) {
	 grid.elleerid = f[0];
	 assertEquals ("luecke " + f[0] + " richtung " + f[1], f[2], grid.getMoveID (f[1]));
      }
   }

   @Test
   public void winnerNurGeordnetMitLueckeAmEnde () {
      ordnen ();
      assertTrue (grid.winner ());
      grid.switchen (14, 15);
      assertFalse (grid.winner ());
   }

   DisplayAccess anzeige () {
      return MIDletBridge.getMIDletAccess ().getDisplayAccess ();
   }

   /** legt die fliesen geordnet, die luecke zuletzt */
   void ordnen () {
      FGrid.FElement[] geordnet = new FGrid.FElement[16];
      for (FGrid.FElement e : grid.data) {
	 // Each tile goes to its dest index, which assumes the sixteen dest values are 0 to 15 with no
	 // repeats.
	 geordnet[e.dest] = e;
      }
      grid.data = geordnet;
      grid.elleerid = 15;
   }

   /** fliesen 1 bis 15 je einmal, eine luecke, das spiel laeuft */
   void pruefeBrett () {
      Set<String> zahlen = new HashSet<String> ();
      for (int i = 0; i < 16; i++) {
	 zahlen.add (grid.data[i].anz);
      }
      // Sixteen different labels mean the fifteen numbers plus the empty gap label, with nothing
      // doubled.
      assertEquals (16, zahlen.size ());
      for (int i = 1; i <= 15; i++) {
	 assertTrue (zahlen.contains ("" + i));
      }
      assertEquals ("", grid.data[grid.elleerid].anz);
      assertEquals (1, grid.gsts);
   }

   /** drueckt die taste der aktion und wartet, bis der host sie ausgeliefert hat */
   void taste (int aktion) throws Exception {
      anzeige ().keyPressed (grid.getKeyCode (aktion));
      CountDownLatch fertig = new CountDownLatch (1);
      // callSerially runs only after the events already queued, so the latch counting down means
      // the key press has been handled.
      anzeige ().getDisplay ().callSerially (fertig::countDown);
      assertTrue (fertig.await (5, TimeUnit.SECONDS));
   }

   static void warten (Callable<Boolean> bedingung) throws Exception {
      long ende = System.currentTimeMillis () + 5000;
      while (!bedingung.call ()) {
	 assertTrue ("zu lange gewartet", System.currentTimeMillis () < ende);
	 Thread.sleep (20);
      }
   }
}
