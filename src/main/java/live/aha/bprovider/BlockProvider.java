package live.aha.bprovider;

/**
 * Names the per-user "block" table (_id, hino, img, name); no authority serves it.
 */
public class BlockProvider {

    public static String tableName= "block";
}
