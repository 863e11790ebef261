package ssc.fundamental.propertysync;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

import javax.ejb.EJBObject;

import ssc.fundamental.property.IPropertyCommon;

public interface PropertySyncMgr extends EJBObject {

	/** Management Server's Property를 설정함. */
	public void setProperties(final String iKey, final IPropertyCommon newProp) throws RemoteException;

	/** Management Server's Property를 읽어옴. */
	public IPropertyCommon getProperties(final String iKey) throws RemoteException ;

	/** Management Server's Property를 읽어옴. */
	public Object getProperty(final String iKey, final String key) throws RemoteException ;

	/** Management Server's Property를 재로딩하고 최신 Property를 얻음. */
	public IPropertyCommon reloadProperties(final String iKey) throws RemoteException, Exception;

	/** Management Server's Property를 설정함. */
	public boolean setProperty(final String iKey, final String key, final String value) throws RemoteException;

	/** Management Server's Property를 설정함. */
	public boolean setProperty(final String iKey, final String key, final HashMap value) throws RemoteException;

	/** Management Server's 특정 key의 Property를 삭제함. */
	public boolean removeProperty(final String iKey, final String key) throws RemoteException;

	/** Management Server's Property를 주어진 pk로 재로딩함. */
	public void reloadPropertyByRows(final String iKey, final Vector pks) throws RemoteException, Exception;

	/** Management Server's Property를 추가/삭제된 pk로 재로딩함. */
	public void reloadPropertyByRows(final String iKey, final Vector addedPks, final Vector deletedPks) throws RemoteException, Exception;

	/** Management Server's Property를 배포 행 기준으로 재로딩함. */
	public void reloadPropertyByDeployRow(final String iKey, final Vector addedPks, final Vector deletedPks) throws RemoteException, Exception;

	/** 해당서버의 모든 Property 값을 리턴함. */
	public HashMap getAll() throws RemoteException;

	/** 전달받은 메모리 맵으로 별도 스레드에서 Property를 갱신한다. */
	public void reloadByMemoryMap(final String clientAddr, final String appCode, final HashMap memoryMap) throws RemoteException, Exception;

	/** 배포 결과 DB를 UPDATE 한다. */
	public void updateStatus(final String appCode, final String server, final String status, final String errMsg) throws RemoteException, Exception;

}
