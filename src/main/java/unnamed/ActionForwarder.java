/*
 * Forwards every action event to the owner panel, which opens its currently selected row.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener {
    
    final DayNavigationPanel owner;

    ActionForwarder(DayNavigationPanel owner) { this.owner = owner; }

   @Override
   public void actionPerformed(ActionEvent event) {

        owner.openSelectedRow();
    }
}
