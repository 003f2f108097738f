// Stand-in for the Polaris map library (com.sybevo.polaris.cluster), not served on Maven Central:
// how close markers must be to be grouped. The view is thought of as a grid of columns x rows
// cells; markers less than half a cell apart (in both directions) at the current zoom share a
// cluster.
package com.sybevo.polaris.cluster;

public class ClusterConfig {
    final int columns;
    final int rows;

    public ClusterConfig(int columns, int rows) {
        this.columns = Math.max(1, columns);
        this.rows = Math.max(1, rows);
    }
}
