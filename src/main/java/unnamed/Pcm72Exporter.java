/*
 * Exposes the base exporter's readResult as fetchData for the given address.
 */
package unnamed;

public class Pcm72Exporter extends BaseExporter {
	public Pcm72Exporter(String adres) {
		super(adres);
	}

	public Result fetchData() {
		return super.readResult();
	}
}
