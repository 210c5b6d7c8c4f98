/*
 * Report strategy that rewrites an existing report document instead of creating one. The
 * constructor reads the nested report map, the document id to update and, if present, a second FF
 * document id. prepare loads the next-day data that getNextDayIndex, getDocNumber and saveReport
 * read, and exportReport fills the data record that saveReport stores, so both must run before
 * saveReport. saveReport locks the document, saves the record under its existing number, appends
 * the text lines and locks the FF document when one is given.
 */
package unnamed;

import java.util.logging.Level;

public class ServiceReportExport implements ReportStrategy {
	
	private CalendarDate reportDate = null;
	private CalendarDate reportTime = null;
	private Integer reportTimeSeconds = 0;
	private DataMap dataRecord = null;
	private Money dataRecordSummary = MoneyFormat.ZERO;
	private DataMap report = null;
	private boolean transferAsOtherPaymentForm = false;
	/**
	 * Read without a presence check, unlike updatedDokidFF, which stays null when its key is
	 * absent.
	 */
	private Integer updatedDokid = null;
	private Integer updatedDokidFF = null;
	private DataMap nextDayData = null;

	ServiceReportExport(DataMap params) throws DataAccessException {
		try {
			report = params.getMap("report");
			updatedDokid = params.getInteger("pcmarketUpdateDokid");
			if (params.containsKey("pcmarketUpdateDokidFF")) {
				updatedDokidFF = params.getInteger("pcmarketUpdateDokidFF");
			}
			reportTime = DateFormats.parseTime(report.getDateValue( "reportTime" ) );
			// seconds since midnight
			reportTimeSeconds = new Integer( reportTime.getHours()*3600 + reportTime.getMinutes()*60 + reportTime.getSeconds() );
			try {
				reportDate = DateFormats.of(reportTime.getYear(),reportTime.getMonth(),reportTime.getDay());
			} catch (DateFormatException ex) {
				throw new DataAccessException(ex.getMessage(), ex);
			}
			if (params.containsKey("TransferAsOtherPaymentForm")) {
				transferAsOtherPaymentForm = params.getBoolean("TransferAsOtherPaymentForm");
			}
		} catch (ParseException2 ex) {
			throw new DataAccessException(ex.getMessage(), ex);
		}
	}
	
	@Override
	public CalendarDate getReportDate() {
		return reportDate;
	}

	@Override
	public CalendarDate getReportTime() {
		return reportTime;
	}

	@Override
	public Integer getReportTimeSeconds() {
		return reportTimeSeconds;
	}

	@Override
	public DataMap getDataRecord() {
		return dataRecord;
	}

	@Override
	public Money getSummary() {
		return dataRecordSummary;
	}

	@Override
	public DataMap getParams() {
		// Returns the nested report map, not the full parameter map given to the constructor.
		return report;
	}

	@Override
	public boolean isServiceReport() {
		return true;
	}

	@Override
	public void exportReport(int ffDokid, Logger logger, DbConnection sessionConnection, boolean p5ext) throws DataAccessException {
		try {
			// Unlike the daily strategy, the previous-report lookup also receives the document
			// being updated and reportDate.
			int prevReportDokid = ReportDao.findPreviousNumber(ffDokid, updatedDokid, reportDate, sessionConnection, false);	
			logger.log(Level.INFO, "Serwisowy eksport raportu fiskalnego - numer poprzedniego raportu: "+prevReportDokid);
			logger.log(Level.INFO, "Serwisowy eksport raportu fiskalnego - numer raportu do modyfikacji: "+updatedDokid);
			// The same two cases as an ordinary daily report: a negative number means no previous
			// report, so the start arguments are null and reportTime is the end.
			if(prevReportDokid < 0){
				dataRecord = ReportDao.buildRecord(ffDokid, null, reportTime, null, reportTimeSeconds, sessionConnection, transferAsOtherPaymentForm, p5ext);
				dataRecordSummary = ReportDao.buildSummary( ffDokid, null, reportTime, null, reportTimeSeconds , sessionConnection);
			} else {
				DataMap prevDailyReportParams = ReportDao.loadReport( prevReportDokid , sessionConnection);	
				dataRecord = ReportDao.buildRecord(ffDokid, DateFormats.parseTime(prevDailyReportParams.getDateValue("data")), reportDate, prevDailyReportParams.getInteger("param3"), reportTimeSeconds , sessionConnection, transferAsOtherPaymentForm, p5ext);
				dataRecordSummary = ReportDao.buildSummary( ffDokid, DateFormats.parseTime(prevDailyReportParams.getDateValue("data")), reportDate, prevDailyReportParams.getInteger("param3"), reportTimeSeconds , sessionConnection);
				logger.log(Level.INFO, "Serwisowy eksport raportu fiskalnego - czasy : "+DateFormats.parseTime(prevDailyReportParams.getDateValue("data")).toString()+" | "+reportDate.toString()+" | "+prevDailyReportParams.getInteger("param3")+" | "+reportTimeSeconds);
			}
		} catch (ParseException2 ex) {
			throw new DataAccessException(ex.getMessage(), ex);
		}
	}

	@Override
	public void prepare(DbConnection sessionConnection) throws DataAccessException {
		nextDayData = ReportService.loadNextDay(updatedDokid, sessionConnection, false);
	}

	@Override
	public int getNextDayIndex(DbConnection sessionConnection, boolean p5ext) {
			// nextDayData is null until prepare has run.
			return nextDayData.getInteger("KolejnyWDniu");
	}
	
	public String getDocNumber() {
		return nextDayData.getString("NrDok");
	}
	
	@Override
	public int saveReport(DbRowTemplate params, DbConnection sessionConnection, Logger logger) throws DataAccessException {
		// The document is locked before anything is written to it.
		DocumentService.lock(updatedDokid, sessionConnection, true, ContextProvider.getContext(), true, false);

		// The updated document id is added to the caller's params before they are combined with
		// the data record for saving.
		params.put("dokid", updatedDokid);
		ReportService.saveReport(TagBuilder.build(getDataRecord(), params), getDocNumber(), sessionConnection, "", false, logger);
		
		// document text lines are numbered from 1000
		if(dataRecord.containsKey("TekstDok")){
			DataList txtDokList = dataRecord.getList("TekstDok");
			int txtDokCnt = 1000;
			// Three text lines are stored with numbers 1000, 1001 and 1002; without a TekstDok
			// entry, no lines are added.
			for (int i=0; i<txtDokList.size(); i++) {
				DocumentLineService.addLine(updatedDokid,  txtDokCnt++, (String)txtDokList.get(i), sessionConnection, false);
			}	
		}
		if (updatedDokidFF != null) {
			DocumentService.lock(updatedDokidFF, sessionConnection, true, ContextProvider.getContext(), true, false);
		}
		
		return updatedDokid;
	}

	@Override
	public int getFfDokid() {
		// 0 stands for no FF document.
		if (updatedDokidFF != null) {
			return updatedDokidFF;
		} else {
			return 0;
		}
	}
}
