/*
 * Builds and sends sample queries to a remote map service whose base URL comes from a system
 * property, one method per query style. Each query method fills in a parameters object, attaches a
 * FilterParameter that picks rows of one named layer by an attribute expression, creates the
 * matching service with the URL and calls process with a MyQueryEventListener. The chart methods
 * only build ChartQueryParameters. main runs only the SQL query. The listener prints the total
 * result count once it receives a QueryResult together with a completed status.
 */
package com.torrerio.android.maps.query;

import com.torrerio.android.commons.EventStatus;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

/** 
 * 查询测试
 * 
 */
public class QueryTest {    
    
    /**
     * The system property, if set, replaces the built-in URL, so the same queries can be pointed
     * at another server without editing code.
     */
    private String mapServiceUrl =System.getProperty("torrerio.mapServiceUrl", "http://203.0.113.9:8090/iserver/services/map-china400/rest/maps/China");    
    
    
    /*
     * 距离查询 
     */
    public void testQuery_distance(){
        // Searches around a single point with a radius of 1000000 in the service's coordinate
        // units.
        QueryByDistanceParameters distanceParameter = new QueryByDistanceParameters();
        distanceParameter.distance = 1000000;
        Geometry center = new Geometry();
        center.type = GeometryType.POINT;
        // One point at the origin; parts holds the point count of each part, so a single part of
        // one point gives {1}.
        center.points = new Point2D[]{new Point2D(0,0)};
        center.parts = new int[]{1};
        distanceParameter.geometry = center;
        // Asks for at most two results.
        distanceParameter.expectCount = 2;
        FilterParameter filterParameter = new FilterParameter();
        // SMID > 0 matches every row with a positive SMID, so the limit on results comes only from
        // the spatial test and expectCount.
        filterParameter.attributeFilter = "SMID > 0";
        filterParameter.name = "World_Continent@China400";
        distanceParameter.filterParameters = new FilterParameter[]{filterParameter};
        QueryByDistanceService queryService = new QueryByDistanceService(this.mapServiceUrl);
        queryService.process(distanceParameter, new MyQueryEventListener());        
    }
    
    /*
     * bounds查询 
     */
    public void testQuery_bounds(){
        // Same layer and filter as the distance query, but the spatial test is the rectangle from
        // (0,0) to (1000000,1000000).
        QueryByBoundsParameters parameters = new QueryByBoundsParameters();
        Rectangle2D bounds = new Rectangle2D(0,0,1000000 , 1000000);
        parameters.bounds = bounds;
        parameters.expectCount = 2;
        FilterParameter filterParameter = new FilterParameter();
        filterParameter.attributeFilter = "SMID > 0";
        filterParameter.name = "World_Continent@China400";
        parameters.filterParameters = new FilterParameter[]{filterParameter};
        QueryByBoundsService boundsService = new QueryByBoundsService(this.mapServiceUrl);
        boundsService.process(parameters, new MyQueryEventListener());
    }
    
    /**
     * 几何查询
     */
    public void testQuery_geometry(){
        QueryByGeometryParameters geometryParameter = new QueryByGeometryParameters();
        // INTERSECT keeps features that overlap the region below, not only those fully inside it.
        geometryParameter.spatialQueryMode = SpatialQueryMode.INTERSECT;
        Geometry geo = new Geometry();
        geo.type = GeometryType.REGION;
        // A square centred on the origin with half-width about 1001875.4; the fifth point repeats
        // the first so the ring is closed.
        geo.points = new Point2D[]{
                new Point2D(-1001875.417139457, -1001875.4171394622), 
                new Point2D(1001875.417139457, -1001875.4171394622),
                new Point2D(1001875.417139457, 1001875.4171394622),
                new Point2D(-1001875.417139457, 1001875.4171394622), 
                new Point2D(-1001875.417139457, -1001875.4171394622)
                };
        // One part of five points, matching the length of the points array above.
        geo.parts = new int[]{5};
        geometryParameter.geometry = geo;
        geometryParameter.expectCount = 3;
        FilterParameter filterParameter = new FilterParameter();
        filterParameter.attributeFilter = "SMID > 0";
        filterParameter.name = "World_Continent@China400";
        geometryParameter.filterParameters = new FilterParameter[]{filterParameter};
        QueryByGeometryService geometryService = new QueryByGeometryService(this.mapServiceUrl);
        geometryService.process(geometryParameter,new MyQueryEventListener());
    }
    
    /**
     * SQL查询 
     */
    public void testQuery_sql(){
        // A pure attribute query: no geometry is set, so the result depends only on the filter on
        // the named layer.
        QueryBySQLParameters sqlParameter = new QueryBySQLParameters();
        FilterParameter filterParameter = new FilterParameter();
        filterParameter.attributeFilter = "SMID > 0";
        filterParameter.name = "China_BeiJing@China400";
        sqlParameter.filterParameters = new FilterParameter[]{filterParameter };
        sqlParameter.expectCount = 20;
        // GEOMETRY is chosen as the query option for the returned features.
        sqlParameter.queryOption = QueryOption.GEOMETRY;
        QueryBySQLService sqlService = new QueryBySQLService(this.mapServiceUrl);
        sqlService.process(sqlParameter, new MyQueryEventListener());
    }
    
    /*
     * 最近点查询 
     */
    public void testQuery_findNearest(){
        QueryByDistanceParameters distanceParameter = new QueryByDistanceParameters();
        // The only difference from testQuery_distance is this flag; radius, centre, layer and
        // filter are the same.
        distanceParameter.isNearest = true;
        distanceParameter.distance = 1000000;
        Geometry center = new Geometry();
        center.type = GeometryType.POINT;
        center.points = new Point2D[]{new Point2D(0,0)};
        center.parts = new int[]{1};
        distanceParameter.geometry = center;
        distanceParameter.expectCount = 2;
        FilterParameter filterParameter = new FilterParameter();
        filterParameter.attributeFilter = "SMID > 0";
        filterParameter.name = "World_Continent@China400";
        distanceParameter.filterParameters = new FilterParameter[]{filterParameter};
        QueryByDistanceService queryService = new QueryByDistanceService(this.mapServiceUrl);
        queryService.process(distanceParameter, new MyQueryEventListener());        
    }
    
    /*
     * 海图查询 --按范围
     */
    public void testChartQuery_bounds(){
        ChartQueryFilterParameter chartQueryParameter = new ChartQueryFilterParameter();
        // Filter for chart features: it limits rows to SMID below 5 and sets a feature info spec
        // code of 5.
        chartQueryParameter.isQueryPoint = true;
        chartQueryParameter.attributeFilter = "SMID < 5";
        chartQueryParameter.chartFeatureInfoSpecCode = 5;
        ChartQueryParameters chartParameter = new ChartQueryParameters();
        chartParameter.chartQueryFilterParameters = new ChartQueryFilterParameter[]{chartQueryParameter};
        // Bounds mode, so the rectangle set next limits the search area.
        chartParameter.queryMode = ChartQueryMode.ChartBoundsQuery;
        // A small window of about 0.018 by 0.017 units, given as two corner coordinates.
        chartParameter.bounds = new Rectangle2D(61.03277139290279526, -32.54187725742049498, 61.05038421736495152,-32.52457479109864695);
        
        chartParameter.chartLayerNames =  new String[]{"GB4X0000_52000"};
        
    }
    
    /*
     * 海图查询 --按属性
     */
    public void testChartQuery_attribute(){
        // Same filter as the bounds chart query, but attribute mode sets no bounds.
        ChartQueryFilterParameter chartQueryParameter = new ChartQueryFilterParameter();
        chartQueryParameter.isQueryPoint = true;
        chartQueryParameter.attributeFilter = "SMID < 5";
        chartQueryParameter.chartFeatureInfoSpecCode = 5;
        ChartQueryParameters chartParameter = new ChartQueryParameters();
        chartParameter.chartQueryFilterParameters = new ChartQueryFilterParameter[]{chartQueryParameter};
        chartParameter.queryMode = ChartQueryMode.ChartAttributeQuery;
        chartParameter.chartLayerNames =  new String[]{"GB4X0000_52000"};        
    }
    
    
    /**
     * Runs only the SQL query; the other test methods are called from nowhere in this class.
     */
    public static void main(String[] args){
       QueryTest queryTest = new QueryTest();
       queryTest.testQuery_sql();
       System.out.println("Query End");
    }
    
    /**
     * Inner, non-static class, so it can only be created from a QueryTest instance, as the test
     * methods do.
     */
    public class MyQueryEventListener extends QueryEventListener{

        @Override
        public void onQueryStatusChanged(Object object, EventStatus status) {
            // Other payloads or statuses are ignored; the cast happens only after both the type
            // check and the completion check pass.
            if(object instanceof QueryResult){
                if(status.equals(EventStatus.PROCESS_COMPLETE)){
                    QueryResult queryResult = (QueryResult)object;
                    // Prints the server-reported total, which may be larger than the number of
                    // results requested through expectCount.
                    int count = queryResult.quertyResultInfo.totalCount;
                    System.out.println(count);
                }
            }
        }
        
    }

}
