/*
 * Callback that DayNavigationPanel.showDate passes to each record load; it keeps the panel.
 */
package unnamed;

class DayLoadCallback implements LoadCallback {
   final DayNavigationPanel owner;
   DayLoadCallback(DayNavigationPanel owner) { 
      this.owner = owner;
   }
}
