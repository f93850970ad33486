package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.io.IoProvider;

/**
 * The driver keeps no data in files of its own: every table lives in the organization.
 */
class SforceIoProvider extends IoProvider
{
}
