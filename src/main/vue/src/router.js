// The admin front end's routes; the code generator (POST /genCode/save) adds its routes at the marker.
export default [
    { path: '/', redirect: '/testClassList' },
    /**INSERT_LOCATION**/
];
