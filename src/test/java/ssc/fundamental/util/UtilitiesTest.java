/*
 * Covers three utilities: HashMapTree with records keyed by "key" and "parent", QVector's paging,
 * and SysUtil writing files under target/ through relative paths. The record and children helpers
 * build tree records and count a node's children.
 */
package ssc.fundamental.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

import ssc.engine.session.config.SscConfig;
import ssc.fundamental.property.PropertyHdr;

/** HashMapTree, the store of tree properties; QVector's pages; SysUtil's relative paths. */
public class UtilitiesTest {

    private static HashMap<String, Object> record(String key, String parent) {
        HashMap<String, Object> r = new HashMap<String, Object>();
        r.put("key", key);
        r.put("parent", parent);
        return r;
    }

    private static int children(HashMapTree tree, String key) {
        // getChildren returns an Enumeration, which is copied into a list to count it.
        return Collections.list(tree.getChildren(key)).size();
    }

    @Test
    public void aTreeKeepsItsNodesThroughUpdatesLoadAndClear() throws Exception {
        HashMapTree tree = new HashMapTree();
        // set is expected to return non-null when it accepts a record and null when it refuses
        // one.
        assertNotNull(tree.set(record("A", "ROOT")));
        assertNotNull(tree.set(record("B", "A")));
        assertNotNull(tree.set(record("C", "B")));
        // a record updated in place, with no order field
        HashMap<String, Object> b = record("B", "A");
        b.put("name", "b2");
        assertNotNull(tree.set(b));
        assertEquals("b2", tree.get("B").get("name"));
        // a parent inside the record's own subtree is refused, and the subtree stays
        assertNull(tree.set(record("B", "C")));
        // A still has exactly one child, B, after the refused move.
        assertEquals(1, children(tree, "A"));

        // a stored tree loaded into a fresh one keeps its root
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tree.store(out);
        HashMapTree loaded = new HashMapTree();
        loaded.load(new ByteArrayInputStream(out.toByteArray()));
        assertNotNull(loaded.set(record("D", "ROOT")));
        // ROOT is expected to hold A from the loaded data plus the new D, which gives 2.
        assertEquals(2, children(loaded, "ROOT"));

        // a cleared tree starts a new one
        tree.clear();
        assertNotNull(tree.set(record("X", "ROOT")));
        // After clear, only X is expected under ROOT.
        assertEquals(1, children(tree, "ROOT"));
    }

    @Test
    public void aPartialLastPageCounts() {
        QVector ids = new QVector();
        for (int i = 0; i < 25; i++) {
            ids.add("id" + i);
        }
        // 25 items at 10 per page fill pages of 10, 10 and 5, so there are 3 pages, and id24, the
        // 25th item, is on page 3.
        assertEquals(3, ids.getTotalPageNo(10));
        assertEquals(3, ids.getPageNo(10, "id24"));
    }

    @Test
    public void relativePathsStayUnderTheWorkingDirectory() throws Exception {
        // SysUtil reads the configuration, loaded as at start-up
        System.setProperty("SSC_HOME", "ssc_home");
        // SysUtil reads the configuration, so PropertyHdr is initialised from ssc_home first.
        PropertyHdr.init(SscConfig.loadStartupConfig());
        // A nanoTime suffix gives each run a fresh directory.
        String dir = "target/sysutil/" + System.nanoTime();
        // Each call is given a path whose parent directories do not exist yet, and the checks
        // below read the results back.
        SysUtil.create(dir + "/a/x.txt", "text");
        SysUtil.create(dir + "/b/y.bin", new byte[] {1, 2});
        SysUtil.copyFile(dir + "/a/x.txt", dir + "/c/x.txt");
        SysUtil.makeDirAll(dir + "/d/e");
        assertEquals("text", new String(Files.readAllBytes(new File(dir + "/c/x.txt").toPath())));
        assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(new File(dir + "/b/y.bin").toPath()));
        assertEquals(true, new File(dir + "/d").isDirectory());
    }
}
