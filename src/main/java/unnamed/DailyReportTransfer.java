/*
 * Report strategy for an ordinary daily report. The constructor parses reportTime from the
 * parameters and derives the calendar day and the seconds since midnight. exportReport then fills
 * the data record and summary that the getters expose, so it must run before getDataRecord or
 * getSummary return anything but null and zero. The new report is chained to the previous one
 * found for the same document, whose data date and param3 value are passed to ReportDao together
 * with reportDate. prepare does nothing, and saveReport and getFfDokid return 0.
 */
package unnamed;

import java.util.logging.Level;

class DailyReportTransfer implements ReportStrategy {
	
	private CalendarDate reportDate = null;
	private CalendarDate reportTime = null;
	private Integer reportTimeSeconds = 0;
	private DataMap dataRecord = null;
	private Money dataRecordSummary = MoneyFormat.ZERO;
	private DataMap params = null;
	private boolean transferAsOtherPaymentForm = false;
	
	DailyReportTransfer(DataMap params) throws DataAccessException {
		this.params = params;
		try {
			reportTime = DateFormats.parseTime( params.getDateValue( "reportTime" ) );
			// seconds since midnight
			reportTimeSeconds = new Integer( reportTime.getHours()*3600 + reportTime.getMinutes()*60 + reportTime.getSeconds() );
			try {
				reportDate = DateFormats.of(reportTime.getYear(),reportTime.getMonth(),reportTime.getDay());
			} catch (DateFormatException ex) {
				throw new DataAccessException(ex.getMessage(), ex);
			}
			// The flag is optional; when absent, the payment-form option stays false.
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
		return params;
	}

	@Override
	public boolean isServiceReport() {
		return false;
	}

	@Override
	public void exportReport(int ffDokid, Logger logger, DbConnection sessionConnection, boolean p5ext) throws DataAccessException
	{
		try {
			int numerPoprzedniegoRaportu = ReportDao.findPreviousNumber(ffDokid, sessionConnection, false);
			logger.log(Level.INFO, "TDataExchangePcm72 -> FRDaily Numer Poprzedniego raportu to "+numerPoprzedniegoRaportu);
			// A negative number means no previous report: the start arguments are null and
			// reportTime is passed as the end. Otherwise the previous report is loaded, and its
			// data date and param3 go in, with reportDate as the end.
			if(numerPoprzedniegoRaportu < 0){
				dataRecord = ReportDao.buildRecord(ffDokid, null, reportTime, null, reportTimeSeconds, sessionConnection, transferAsOtherPaymentForm, p5ext);
				dataRecordSummary = ReportDao.buildSummary( ffDokid, null, reportTime, null, reportTimeSeconds , sessionConnection);
			} else {				
				DataMap recordPoprzedniegoRaportu = ReportDao.loadReport( numerPoprzedniegoRaportu , sessionConnection);		
				dataRecord = ReportDao.buildRecord(ffDokid, DateFormats.parseTime(recordPoprzedniegoRaportu.getDateValue("data")), reportDate, recordPoprzedniegoRaportu.getInteger("param3"), reportTimeSeconds , sessionConnection, transferAsOtherPaymentForm, p5ext);
				dataRecordSummary = ReportDao.buildSummary( ffDokid, DateFormats.parseTime(recordPoprzedniegoRaportu.getDateValue("data")), reportDate, recordPoprzedniegoRaportu.getInteger("param3"), reportTimeSeconds , sessionConnection);
				logger.log(Level.INFO, "Zapis nowego raportu dobowego : "+DateFormats.parseTime(recordPoprzedniegoRaportu.getDateValue("data")).toString()+" | "+reportDate.toString()+" | "+recordPoprzedniegoRaportu.getInteger("param3")+" | "+reportTimeSeconds );
			}
		} catch (ParseException2 ex) {
			throw new DataAccessException(ex.getMessage(), ex);
		}
	}

	@Override
	public void prepare(DbConnection sessionConnection) {}

	@Override
	public int getNextDayIndex(DbConnection sessionConnection, boolean p5ext) throws DataAccessException {
		// Only with p5ext is the index looked up for reportDate; otherwise every report counts as
		// the first of its day.
		if (p5ext) {
			return ReportService.findDayIndex(reportDate, sessionConnection, false);
		} else {
			return 1;
		}
	}

	/**
	 * Nothing is saved by this strategy; 0 is returned where a document id would be.
	 */
	@Override
	public int saveReport(DbRowTemplate params, DbConnection sessionConnection, Logger logger) {
		return 0;
	}

	@Override
	public int getFfDokid() {
		return 0;
	}
}
