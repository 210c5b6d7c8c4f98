/*
 * Builds the version 2 record that identifies a transaction. It holds the document id, the local
 * id, the device number as PosNumber, a remote id created from the document id by the shared
 * factory, and a timestamp parsed from a millisecond string at construction.
 */
package unnamed;

public class TransactionKey {
	
	private static KeyFactory factory = ObjectFactory.getInstance();
	private CalendarDate dateTime = null;
	private int dokId;
	private int localId;
	private int posNumber;
	private DbValue remoteId;

	public TransactionKey(String dateTime, int dokId, int localId, int deviceId) {
		this.dokId = dokId;
		this.localId = localId;
		posNumber = deviceId;
		parseDateTime(dateTime);
		this.remoteId = factory.create(this.dokId);
	}

	public DataMap toData() {
		DbRowTemplate rec = new DbRowTemplate();
		rec.put("version", 2);
		rec.put("dokid", dokId);
		rec.put("LocalId", localId);
		rec.put("PosNumber", posNumber);
		rec.put("RemoteId", remoteId);
		rec.put("DateTime", dateTime.toDbValue());
		return rec;
	}
	
	// falls back to the current time when the value is not a number of milliseconds
	private void parseDateTime(String dateTimeString) {
		try {
			this.dateTime = DateFormats.fromMillis(Long.parseLong(dateTimeString));
		} catch (Throwable e) { 
			e.printStackTrace();
			dateTime = DateFormats.now();
		}
	}
}
