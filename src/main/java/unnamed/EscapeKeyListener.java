/*
 * Hides the given frame when Escape is pressed; key releases and typed characters are ignored.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

 class EscapeKeyListener implements KeyListener {
  
  
  final AppFrame frame;

  EscapeKeyListener(AppFrame frame) {this.frame = frame;} 

  @Override
   public void keyPressed(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
      frame.setVisible(false);
  }

  @Override
   public void keyReleased(KeyEvent e) { }

  @Override
   public void keyTyped(KeyEvent e) { }

}
