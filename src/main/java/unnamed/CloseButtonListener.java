/*
 * Hides the frame set through DayNavigationPanel.setOwnerFrame when the exit button is pressed;
 * while no frame is set, the press does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseButtonListener implements ActionListener {
   final DayNavigationPanel panel;

   CloseButtonListener(DayNavigationPanel panel) {
      this.panel = panel;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      if (panel.ownerFrame != null)
         panel.ownerFrame.setVisible(false);
   }

}
