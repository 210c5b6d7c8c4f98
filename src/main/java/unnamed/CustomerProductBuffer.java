/*
 * Collects stock quantity changes in memory, summed per product and warehouse, and writes them to
 * the database in batches from a background loop. Producers call add from any thread, while run,
 * meant for its own thread, checks every 250 ms whether flushIntervalSeconds have passed and then
 * flushes a snapshot of the buffer. The pending map is guarded by its own monitor and the stop
 * flag by the object monitor. stop only ends the loop, after which one last flush is attempted.
 * Entries that could not be applied are put back through add and merge with changes that arrived
 * in the meantime.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import lombok.SneakyThrows;

public class CustomerProductBuffer implements Runnable {

	private Logger logger;
	private DbWorker dbWorker;

	private long flushIntervalSeconds = 600;
	private boolean stopped = false;
	/**
	 * Maps formatKey strings to StockChangeEntry objects; it is emptied on each flush.
	 */
	private HashMap pending;

	public CustomerProductBuffer(ConfigBundle config) {
		this.logger = config.logger;
		this.dbWorker = new DbWorker(config.dbHost, config.dbName, config.dbUser, config.dbPassword, logger, "CustomerProductBuffer - Update Thread");
		this.flushIntervalSeconds = config.flushIntervalSeconds;
		this.pending = new HashMap();
	}

	public synchronized void stop() {
		this.stopped = true;
	}

	public synchronized boolean isStopped() {
		return stopped;
	}

	// changes for the same product and warehouse are summed until the next flush
	public void add(int magId, int towId, Money zmiana) {
		synchronized (this.pending) {
			String key = StockChangeEntry.formatKey(towId, magId);
			// Adding 5 and then -2 for product 7 in warehouse 3 leaves one entry under key 7:3
			// with change 3.
			StockChangeEntry entry = (StockChangeEntry) pending.get(key);
			if (entry == null) {
				entry = new StockChangeEntry(towId, magId, MoneyFormat.copy(zmiana));
			} else {
				entry.change = entry.change.add(zmiana);
			}
			pending.put(key, entry);
		}
	}
	
	@Override
	public void run() {
		
		long lastFlushTime = System.currentTimeMillis();

		logger.log(Level.INFO,"TPcm72BuforZmianIstw - run() start");
		while (!isStopped()) {
			try {
				// Becomes positive once more than the interval has passed: with 600 seconds, a
				// flush starts after 600001 ms.
				long flushDelta = System.currentTimeMillis() - lastFlushTime - (flushIntervalSeconds * 1000);
				if (flushDelta > 0) {
					this.flush();
					lastFlushTime = System.currentTimeMillis();
				}
				Thread.sleep(250);
			} catch (Throwable e) {
				// Moving the last flush time forward by ten seconds makes a failed flush retry
				// about ten seconds later instead of on the next 250 ms pass.
				lastFlushTime += 10000;
				logger.log(Level.INFO,"TPcm72BuforZmianIstw - Blad: " + e.getMessage(), e);
			}
		}
		try {
			this.flush();
		} catch (Throwable e) {
			logger.log(Level.INFO,"TPcm72BuforZmianIstw - Blad: " + e.getMessage(), e);
		}
		logger.log(Level.INFO,"TPcm72BuforZmianIstw - run() koniec");
	}
	
	@SneakyThrows
	private void flush() {
		
		DbConnection sessionConnection = null;
		
		ArrayList pendingData = new ArrayList();
		// The snapshot is taken and the map cleared under one lock, so adds made during the
		// database work land in the now empty map and are kept for the next flush.
		synchronized (pending) {
			for (Iterator i = pending.keySet().iterator(); i.hasNext(); ) {
				Object o = i.next();
				pendingData.add((StockChangeEntry)pending.get(o));
			}
			pending.clear();
		}
		if (pendingData.size() > 0) {
			try {
				logger.log(Level.INFO,"TPcm72BuforZmianIstw - proba laczenia z baza");
				dbWorker.open();
				if (!dbWorker.isOpen()) throw new Exception("TPcm72BuforZmianIstw - brak polaczenia z baza");
				logger.log(Level.INFO,"TPcm72DbxCustomerProductBuffer - jest polaczenie z baza");
				sessionConnection = dbWorker.getConnection();
				saveStockChanges(sessionConnection, pendingData);
			} catch (Throwable e) {
				// Without a connection the snapshot goes back to the buffer for the next flush.
				for (int i = 0; i < pendingData.size(); i++) {
					StockChangeEntry entry = (StockChangeEntry) pendingData.get(i);
					add(entry.magId, entry.towId, entry.change);
				}
				// Rethrowing lets run log the error and apply its retry delay.
				throw e;
			} finally {
				// The connection and worker are released even when the write fails.
				if (sessionConnection != null) {
					sessionConnection.close();
				}
				dbWorker.disconnect(false);
				logger.log(Level.INFO,"TPcm72BuforZmianIstw - rozlaczenie z baza");
			}
		} else logger.log(Level.SEVERE,"TPcm72BuforZmianIstw - brak rekordow do aktualizacji");

	}

	private void saveStockChanges(DbConnection sessionConnection, ArrayList stockChanges) {
		
		try {
			String istwSql = "update Istw set StanMag = stanMag+:dZmiana where TowId=:dTowId and MagId=:dMagId";
			String towarZmianaSql = "update Towar set Zmiana=getdate() where TowId=";
			int ok = 0;
			for (int i = 0; i < stockChanges.size(); i++) {
	
				StockChangeEntry entry = (StockChangeEntry)stockChanges.get(i);
				ArrayList params = DbQueryHelper.newParams();
				params.add(DbQueryHelper.param("dTowId", entry.towId));
				params.add(DbQueryHelper.param("dMagId", entry.magId));
				params.add(DbQueryHelper.param("dZmiana", entry.change));
				
				// written records that the stock update has gone through. If only the timestamp
				// update on Towar then fails, the change is not re-added, since adding it again
				// would apply it twice on the next flush.
				boolean written = false;
				try {
					DbQueryHelper.execute(sessionConnection, istwSql, params, "", false);
					written = true;
					DbQueryHelper.execute(sessionConnection, towarZmianaSql + entry.towId, "", false);
					ok++;
				} catch (Throwable e) {
					// A failing row is logged and skipped, so the remaining rows still get
					// written; a change not yet added to the stock goes back to the buffer.
					logger.log(Level.SEVERE,"TPcm72BuforZmianIstw.zapiszZmianeIstw - Blad dla TowId: " + entry.towId + " MagId: " + entry.magId,e);
					if (!written) {
						add(entry.magId, entry.towId, entry.change);
					}
				}
	
			}
			logger.log(Level.SEVERE,"TPcm72BuforZmianIstw.zapiszZmianeIstw - zaktualizowano: " + ok);
		} catch (Throwable e) {
			logger.log(Level.SEVERE,"TPcm72BuforZmianIstw.zapiszZmianeIstw - Blad: " + e.getMessage(),e);
		}
	}
}
