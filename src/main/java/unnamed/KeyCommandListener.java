/*
 * Keyboard handler for the day navigation panel: Enter opens the selected row, Escape hides the
 * panel's frame, and every other key, including the arrows, does nothing here.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class KeyCommandListener implements KeyListener {
  
  final DayNavigationPanel owner;

  KeyCommandListener(DayNavigationPanel owner) { this.owner = owner; }

  @Override
   public void keyPressed(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.VK_ENTER)
      owner.openSelectedRow();
    else if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
      // A panel without a frame ignores Escape instead of failing.
      if (owner.ownerFrame != null)
        owner.ownerFrame.setVisible(false);
    } else
      if (event.getKeyCode() == KeyEvent.VK_UP || event.getKeyCode() == KeyEvent.VK_DOWN) {
      //klawisze UP i DOWN nie sa obslugiwane
    }
        
  }

  @Override
   public void keyReleased(KeyEvent e) {}

  @Override
   public void keyTyped(KeyEvent e) {}
}
