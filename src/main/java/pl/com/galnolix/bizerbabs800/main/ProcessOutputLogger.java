/*
 * Reads one output stream of a child process on its own thread until end of stream, logging each
 * line through the owner's logInfo with the prefix and ">" in front; a read error prints its stack
 * trace and ends the thread.
 */
package pl.com.galnolix.bizerbabs800.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class ProcessOutputLogger extends Thread {

  InputStream stream;
  String prefix;
  final BizerbaReaderThread owner;
  
  ProcessOutputLogger(BizerbaReaderThread owner, InputStream stream,
          String prefix) {
    this.owner = owner;
    this.stream = stream;
    this.prefix = prefix;
  }


  public void run() {
    try {
      // The stream is decoded with the platform default charset.
      InputStreamReader isr = new InputStreamReader(stream);
      BufferedReader br = new BufferedReader(isr);
      String line = null;
      while ((line = br.readLine()) != null) {
        owner.logInfo(prefix + ">" + line);
      }
    }
    catch (IOException e1) {
      e1.printStackTrace();
    }
  }


}
