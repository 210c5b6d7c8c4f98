/*
 * Writes DataMap entries as XML into a timestamped file in a directory. open must run first, since
 * it creates the stream and serializer context that writeData uses; close then closes the stream.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

class XmlFileExporter {

	private String directory="";
	private String fileName="";
	private File file=null;
	private FileOutputStream output=null;

	private ExportContext context=null;
	private String separator="";
	
	public XmlFileExporter(String adres) {
		directory=adres;
		separator=System.getProperty("file.separator");
	}

	protected void open(String name) throws IOException
	{
		// Ensures a separator between directory and name, so /out becomes /out/ on a system that
		// uses a slash.
		if (!directory.endsWith(separator)) directory=directory+separator;

		fileName=directory+name+"_"+DateFormats.now().toStamp()+".xml";

		// an existing file with the same name is replaced
		file=new File(fileName);
		if (file.exists()) file.delete();
		file.createNewFile();
	
		output=new FileOutputStream(file);
		
		context=XmlSerializer.createContext();
	}

	protected void close() throws IOException
	{
		output.close();
	}

	@SneakyThrows
	protected void writeData(DataMap localData, DataMap transmittedData, String attributesXml) {
		
		try {

			DbRowTemplate params=new DbRowTemplate();
			
			params.put("LocalData", localData);
			params.put("TransmittedData", transmittedData);

			XmlSerializer.serialize(params, attributesXml, "", this.context, this.output);
			
		} catch (Throwable e) { throw new Exception(e.getMessage(),e); }

	}

}
