/*
 * Gives session beans empty lifecycle callbacks to inherit, and keeps the container-supplied
 * SessionContext in the public ctx field for subclasses.
 */
package ssc.fundamental.ejb;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class BaseSessionBean
        implements SessionBean {
    private static final long serialVersionUID = -6860430717671809694L;

    public SessionContext ctx = null;

    public void ejbActivate() {}

    public void ejbRemove() {}

    public void ejbPassivate() {}

    public void ejbCreate() {}

    public void setSessionContext(SessionContext sc) {
        this.ctx = sc;
    }
}
