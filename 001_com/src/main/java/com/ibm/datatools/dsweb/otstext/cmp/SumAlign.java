/*
 * Lists three alignment choices: left, right or none.
 */
package com.ibm.datatools.dsweb.otstext.cmp;

public enum SumAlign {
    LEFT, RIGHT, NONE;
}
