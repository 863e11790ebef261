/*
 * Declares partial reloads that add and remove property entries by vectors of keys.
 */
package ssc.fundamental.property;

import java.util.Vector;

public interface IDBPropertyCommon
{
	public void reloadByRow(Vector addedPkV, Vector deletedPkV) throws Exception;
	public void reloadByDeployRow(Vector addedPkV, Vector deletedPkV) throws Exception;
}
