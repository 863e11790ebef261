package ssc.engine.session;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * To serialize, every value placed in globalInfo must also be Serializable;
 * getAllFSessionMemorySize depends on this.
 */
public class SessionInfo implements Serializable
{
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -6342266441302302900L;
	
	private String userId;		// 로그인 유저 아이디
	private String userIp;		// 로그인 유저 아이피
	private long createTime;
	private String firstInstanceId;		// 세션을 서비스하는 현재의 InstanceId
	private int currentStatus;	// 현재의 Status
	private Hashtable<String, Object> globalInfo;		// 세션에 대한 global 정보를 담고 있는 Hashtable
	/**
	 * Not set in the constructor, so a new instance starts at false.
	 */
	private boolean reservedBackupSync;	// 백업 세션의 갱신 예약 여부

	/**
	 * Creation time is now and status starts at 0.
	 */
	public SessionInfo(String serverId) {
		this.createTime = System.currentTimeMillis();
		this.firstInstanceId = serverId;
		this.currentStatus = 0;
		this.globalInfo = new Hashtable<String, Object>();
	}


	/**
	 * 해당하는 Connection에서 사용자의 ID 설정
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * 해당하는 Connection에서 사용자의 ID 조회
	 */
	public String getUserId() {
		return (userId);
	}

	/**
	 * 해당하는 Connection에서 사용자의 IP 설정
	 */
	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	/**
	 * 해당하는 Connection에서 사용자의 IP 조회
	 */
	public String getUserIp() {
		return userIp;
	}

	/**
	 * 현재의 Status 설정
	 */
	public void setStatus(int status) {
		this.currentStatus = status;
	}


	public int getStatus()
	{
		return currentStatus;
	}

	public void increaseStatus()
	{
		this.currentStatus++;
	}

	public void setCreationTime(long startTime)
	{
		this.createTime = startTime;
	}

	public long getCreationTime() {
		return createTime;
	}

	public void setStartInstance(String firstInstance) {
		this.firstInstanceId = firstInstance;
	}

	public String getStartInstanceId() {
		return firstInstanceId;
	}

	/**
	 * Keeps the given reference without copying. A null table makes put ignore writes and makes
	 * get, containsKey, keys and remove throw.
	 */
	public void setGlobalInfo(Hashtable<String, Object> globalInfo) {
		this.globalInfo = globalInfo;
	}

	public Hashtable<String, Object> getGlobalInfo() {
		return globalInfo;
	}

	public void setReservedBackupSync(boolean bValue){
		reservedBackupSync = bValue;
	}

	public boolean getReservedBackupSync(){
		return reservedBackupSync;
	}
	
	/**
	 * Hashtable rejects null keys and values; such writes are silently dropped here.
	 */
	public void put(String key, Object value) {
		try {
			globalInfo.put(key, value);
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike put, a null key throws here.
	 */
	public Object get(String key) {
		return globalInfo.get(key);
	}

	public boolean containsKey(String key) {
		return globalInfo.containsKey(key);
	}

	public Enumeration<String> keys(){
		return globalInfo.keys();
	}

	public void remove(String key) {
		globalInfo.remove(key);
	}
	
	
}
