/*
 * A CXF interceptor in the RECEIVE phase that looks through each incoming message's protocol
 * headers for Sforce-Limit-Info, matching the name case-insensitively. It passes the first value
 * of that header to every registered listener's setApiUsage. Listeners must be added with
 * addListener before responses arrive to receive usage.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

/**
 * Reads the API usage the server reports with each SOAP response (header Sforce-Limit-Info) and
 * hands it to the registered catalogs.
 */
class ApiInInterceptor extends AbstractPhaseInterceptor<Message>
{
    static final String LIMIT_INFO_HEADER = "Sforce-Limit-Info";

    /**
     * Copy-on-write, so addListener can run while handleMessage iterates on another thread without
     * a ConcurrentModificationException.
     */
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

    ApiInInterceptor()
    {
        super(Phase.RECEIVE);
    }

    void addListener(MessageListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void handleMessage(Message message) throws Fault
    {
        @SuppressWarnings("unchecked")
        Map<String, List<String>> headers = (Map<String, List<String>>) message.get(Message.PROTOCOL_HEADERS);
        // A message with no protocol headers is passed over.
        if (headers == null)
            return;
        for (Map.Entry<String, List<String>> h : headers.entrySet())
        {
            // A header with a null or empty value list is skipped; only the first value is passed
            // on. Keys differing only in case each match and notify the listeners again.
            if (LIMIT_INFO_HEADER.equalsIgnoreCase(h.getKey()) && h.getValue() != null && !h.getValue().isEmpty())
            {
                for (MessageListener l : listeners)
                    l.setApiUsage(h.getValue().get(0));
            }
        }
    }
}
