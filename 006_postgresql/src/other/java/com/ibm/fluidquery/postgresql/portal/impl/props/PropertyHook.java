/*
 * Two callbacks that receive the factory, connection context and options; both default to doing
 * nothing.
 */
package com.ibm.fluidquery.postgresql.portal.impl.props;

import com.ibm.fluidquery.portal.api.FactoryAPI;

public interface PropertyHook {

	default void beforeLoad(FactoryAPI factAPI, ConnectionContext cc, ConnectionOptions co) { }

    default void afterLoad(FactoryAPI factAPI, ConnectionContext cc, ConnectionOptions co) { }

}
