package com.ibm.fluidquery.postgresql.jdbcx.base;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * JNDI factory of the drivers' data sources: builds the data source class the Reference names,
 * sets the connection properties every data source has, and lets the driver set its own
 * (implLoadProperties).
 */
public abstract class BaseDataSourceFactory implements ObjectFactory {
	protected abstract void implLoadProperties(Reference ref, BaseDataSource ds);

	@Override
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
			throws Exception {
		if (!(obj instanceof Reference))
			return null;
		Reference ref = (Reference) obj;
		BaseDataSource ds = (BaseDataSource) Class.forName(ref.getClassName()).getDeclaredConstructor().newInstance();
		RefAddr a;
		if ((a = ref.get("serverName")) != null)
			ds.serverName = (String) a.getContent();
		if ((a = ref.get("portNumber")) != null)
			ds.portNumber = Integer.parseInt((String) a.getContent());
		if ((a = ref.get("databaseName")) != null)
			ds.databaseName = (String) a.getContent();
		if ((a = ref.get("user")) != null)
			ds.user = (String) a.getContent();
		if ((a = ref.get("password")) != null)
			ds.password = (String) a.getContent();
		if ((a = ref.get("loginTimeout")) != null)
			ds.loginTimeout = Integer.parseInt((String) a.getContent());
		implLoadProperties(ref, ds);
		return ds;
	}
}
