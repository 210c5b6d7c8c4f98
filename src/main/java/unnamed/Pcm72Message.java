/*
 * Carries a document's data, the matching POS data and an ObjectType, and converts to and from a
 * DataMap using the keys pcm72Data, posData and PosPcm72ObjectType, so the output of toData can be
 * fed back to the map constructor.
 */
package unnamed;

public class Pcm72Message implements DataWrapper {
	
	private DataMap pcm72DocData = new DbRowTemplate();
	private DataMap posData = new DbRowTemplate();
	private ObjectType posPcm72ObjectType = ObjectType.UnsupportedOperation;
	
	public Pcm72Message() {
	}
	
	public Pcm72Message(DataMap recData) {
		pcm72DocData = recData.getMap("pcm72Data");
		posData = recData.getMap("posData");
		
		String operationName = recData.getString("PosPcm72ObjectType");
		// The type name is matched ignoring case; an unknown name leaves UnsupportedOperation.
		for (ObjectType t : ObjectType.values()) {
			if (operationName.compareToIgnoreCase(t.name()) == 0) {
				posPcm72ObjectType = t;
				break;
			}
		}
	}

	@Override
	public DataMap toData() {
		DbRowTemplate recData = new DbRowTemplate();
		
		recData.put("pcm72Data", pcm72DocData);
		recData.put("posData", posData);
		recData.put("PosPcm72ObjectType", posPcm72ObjectType.name());
		
		return recData;
	}
	
	public void clearPcm72Data() {
		pcm72DocData = new DbRowTemplate();
	}
	
	public ObjectType getObjectType() {
		return posPcm72ObjectType;
	}
	
	public DataMap getPcm72Data() {
		return pcm72DocData;
	}
	
	public void setPosData(DataMap posData) {
		this.posData = posData;
	}
}
