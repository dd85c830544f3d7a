package online;

/**
 * One row of the IP range table: numeric bounds, their dotted forms and two region names. All
 * zeros and nulls means no range matched.
 */
public class EcisRegionForIpBo {

	/**
	 * Simple attribute value type: LONG
	 */
	private long intIpGroupStart;

	/**
	 * Simple attribute value type: LONG
	 */
	private long intIpGroupEnd;	


	/**
	 * Simple attribute value type: CHAR
	 */
	private String ipGroupStart;
	/**
	 * Simple attribute value type: CHAR
	 */
	private String ipGroupEnd;
	/**
	 * Simple attribute value type: CHAR
	 */
	private String region1;
	/**
	 * Simple attribute value type: CHAR
	 */

	private String region2;


	
	public long getIntIpGroupEnd(){
		return intIpGroupEnd;
	}

	public void setIntIpGroupEnd(long intIpGroupEnd){
		this.intIpGroupEnd = intIpGroupEnd;
	}

	public long getIntIpGroupStart(){
		return intIpGroupStart;
	}

	public void setIntIpGroupStart(long intIpGroupStart){
		this.intIpGroupStart = intIpGroupStart;
	}

	public String getIpGroupEnd(){
		return ipGroupEnd;
	}

	public void setIpGroupEnd(String ipGroupEnd){
		this.ipGroupEnd = ipGroupEnd;
	}

	public String getIpGroupStart(){
		return ipGroupStart;
	}

	public void setIpGroupStart(String ipGroupStart){
		this.ipGroupStart = ipGroupStart;
	}

	public String getRegion1(){
		return region1;
	}

	public void setRegion1(String region1){
		this.region1 = region1;
	}

	public String getRegion2(){
		return region2;
	}

	public void setRegion2(String region2){
		this.region2 = region2;
	}
	
}
