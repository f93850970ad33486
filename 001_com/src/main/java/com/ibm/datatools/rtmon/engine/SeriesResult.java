package com.ibm.datatools.rtmon.engine;

/**
 * data structure to contain monitoring data that is
 * returned as a series 
 */
public class SeriesResult 
{
   /**
    * The indexes are [sample][row][col], and the sample index matches the index into
    * _timestampsMs. It stays null until setData is called.
    */
   private Object[][][] _data;
   private MonQueryAbstract _monQuery;
   private long[] _timestampsMs;
   /**
    * This stays null until setDbconnMetadata is called.
    */
   private MonConnMetadata _dbconnMetadata;      

   /**
    * Constructor.
    * @param timestampsMs - time stamps for monitoring samples (in millis, index of array = sample #)
    * @param monQuery - top-monitoring query object (one of many)
    */
   SeriesResult(long[] timestampsMs, MonQueryAbstract monQuery) {
      // The arrays are stored and later returned as given, so changes by a caller are visible
      // here.
      _monQuery = monQuery;
      _timestampsMs = timestampsMs;
   }
   
   /**
    * Get array of column IDs for this top-monitoring query.
    * @return - array of column IDs
    */
   public String[] getColIds() {
      return _monQuery.getColIds();
   }
   
   
   /**
    * Get array of "extended" column IDs for this top-monitoring query.
    * This column array will include any additional "derived" columns
    * that are required to determine top by rates.
    * See getColIds().
    * @return - array of column IDs
    */
   public String[] getExtendedColIds() {
      return _monQuery.getExtendedColIds();
   }

   /**
    * Get array index for specified column ID.
    * @param colId - column ID
    * @return - array index, or -1 if column ID is unknown
    */
   public int getColIndex(String colId) {
      // The search is linear and returns the first match. This index counts only basic columns and
      // can differ from getExtendedColIndex for the same id.
      String[] colIds = _monQuery.getColIds();
      for (int col=0; col<colIds.length; ++col) {
         // Every stored column id must be non-null. A null colId never matches and returns -1.
         if (colIds[col].equals(colId)) {
            return col;
         }               
      }
      return -1;
   }
   
   /**
    * Get array index for specified "extended" column ID.
    * This column index will include any additional "derived" columns
    * that are required to determine top by rates.
    * See getColIndex().
    * @param colId - column ID
    * @return - array index, or -1 if column ID is unknown
    */
   public int getExtendedColIndex(String colId) {
      // The extended array includes derived columns, so use this index only with extended data.
      String[] colIds = _monQuery.getExtendedColIds();
      for (int col=0; col<colIds.length; ++col) {
         if (colIds[col].equals(colId)) {
            return col;
         }               
      }
      return -1;
   }
   
   /**
    * Get array of column role abbreviations for the associated MonQuery.
    * @return - array of column role abbreviations (see MonConsts for descriptions)
    */
   public String[] getColRoleAbbrs() {
      return _monQuery.getColRoleAbbrs();
   }
   
   /**
    * Get array of "extended" column role abbreviations for the associated MonQuery.
    * This column role array will include any additional "derived" columns
    * that are required to determine top by rates.
    * See getColRoleAbbrs().
    * @return - array of column role abbreviations (see MonConsts for descriptions)
    */
   public String[] getExtendedColRoleAbbrs() {
      return _monQuery.getExtendedColRoleAbbrs();
   }
   
   /**
    * Get monitoring data.
    * @return - object array where first index = sample, second index = object row, third index = object col
    */
   public Object[][][] getData() {
      return _data;
   }
   
   /**
    * Get database connection metadata.
    * @return - database connection metadata.
    */
   public MonConnMetadata getDbconnMetadata() {
      return _dbconnMetadata;
   }
   
   /**
    * Get monitoring sample time stamps.
    * @return - time stamps in millis, index of array = sample #
    */
   public long[] getTimestamps() {
      return _timestampsMs;
   }
   
   /**
    * Set monitoring data.
    * @param data - object array where first index = sample, second index = object row, third index = object col
    */
   public void setData(Object[][][] data) {
      _data = data;
   }
   
   /**
    * Set database connection metadata.
    * @param dbconnMetadata - database connection metadata
    */
   public void setDbconnMetadata(MonConnMetadata dbconnMetadata) {
      _dbconnMetadata = dbconnMetadata;
   }
   
}
