/*
 * Holds an immutable column description for a metric, made of id, role and type.
 */
package com.ibm.datatools.rtmon.engine;

public class JmonMetric {
    final String    _colId;   
    final ColRole   _colRole;
    final ColType   _colType;   

    public JmonMetric(String id, ColRole role, ColType type) {
        _colId = id;
        _colRole = role;
        _colType = type;
    }
}
