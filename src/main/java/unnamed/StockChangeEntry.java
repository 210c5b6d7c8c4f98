/*
 * Holds the summed change for one product and warehouse; formatKey joins the two as
 * product:warehouse, so 7 and 3 give 7:3.
 */
package unnamed;

class StockChangeEntry {

	int towId;
	int magId;
	Money change;
	
	StockChangeEntry(int towId, int magId, Money change) {
		this.towId = towId;
		this.magId = magId;
		this.change = MoneyFormat.copy(change);
	}
	
	static String formatKey(int towId, int magId) {
		return String.format("%d:%d", towId, magId);
	}

}
