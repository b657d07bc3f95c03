/*
 * Shared base for the file tests. Its first setup starts the two storage servers, and the static
 * fields qiniu and s3 keep later tests from starting them again; each start blocks until its port
 * accepts connections. After that, subclasses build their data with helpers that insert users,
 * teams, projects, folders, grants and files straight into the database through jdbc, and read
 * rows back. team() fills the user, team and root fields, so tests that use those fields call it
 * first.
 */
package com.ym.tlifang.file;

import static org.junit.Assert.assertEquals;

import com.ym.tlifang.BaseTest;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.service.file.FileFolderService;
import com.ym.tlifang.user.User;

import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.Before;
import org.springframework.core.env.Environment;

/**
 * The file tests' own data (users, teams, projects, folders, files), and the storage they run
 * against: stubs/qiniu/QiniuStub.java in a child process and s3proxy (transient storage), each on
 * the port the settings name.
 */
public abstract class FileTestBase extends BaseTest {

    /**
     * Language code passed to the service calls that take one.
     */
    protected static final String CN = "CN";

    /**
     * Child process running the Qiniu stub; it is static so every later test in the JVM reuses the
     * running stub.
     */
    private static Process qiniu;

    /**
     * In-process S3 server on a jclouds transient store, so its buckets and objects live only in
     * memory.
     */
    private static S3Proxy s3;

    /**
     * Runs before each test, but a server starts only while its field is still null.
     */
    @Before
    public void startStorage() throws Exception {
        Environment env = context.getEnvironment();
        if (qiniu == null) {
            URI host = URI.create("http://" + env.getProperty("qiniu.host"));
            qiniu = new ProcessBuilder("java", "stubs/qiniu/QiniuStub.java", "" + host.getPort(),
                    env.getProperty("qiniu.access-key"), env.getProperty("qiniu.secret-key"))
                    .redirectErrorStream(true).redirectOutput(new File("target/qiniu-stub.log")).start();
            // The hook destroys the stub when the JVM exits; nothing else stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(qiniu::destroy));
            // Blocks until the stub listens, so the first test does not race its start-up.
            waitFor(host);
        }
        if (s3 == null) {
            URI endpoint = URI.create(env.getProperty("aws.s3.endpoint"));
            // The "x" credentials only open the jclouds transient store; S3 clients sign against
            // the proxy with the aws.s3 keys.
            BlobStoreContext blobs = ContextBuilder.newBuilder("transient").credentials("x", "x").build(BlobStoreContext.class);
            s3 = S3Proxy.builder().blobStore(blobs.getBlobStore()).endpoint(endpoint).awsAuthentication(
                    AuthenticationType.AWS_V2_OR_V4, env.getProperty("aws.s3.access-key"),
                    env.getProperty("aws.s3.secret-key")).build();
            s3.start();
            waitFor(endpoint);
        }
    }

    /**
     * Tries a TCP connect up to 300 times, sleeping 100 ms after each failure (about 30 s plus
     * connect time). The first connect that succeeds is closed and returns; if none does,
     * IllegalStateException is thrown.
     */
    private static void waitFor(URI uri) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket(uri.getHost(), uri.getPort())) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("nothing listens on " + uri);
    }

    /** A new user, a team of that user and the others, and its default folder with the user as admin. */
    protected long user, team, root;

    /**
     * The new user goes first in the members array, e.g. team(a, b) gives {user, a, b}. The team's
     * default folder is then made with type "1", with user as the acting user.
     */
    protected void team(long... others) {
        user = newUser();
        long[] members = new long[others.length + 1];
        members[0] = user;
        System.arraycopy(others, 0, members, 1, others.length);
        team = newTeam(members);
        root = defaultFolder(team, "1", user);
    }

    /**
     * Compares status code with reply code, showing the reply message on failure.
     */
    protected static void is(ResultStatus status, ResultModel<?> reply) {
        assertEquals(reply.getMessage(), status.getCode(), reply.getCode());
    }

    /**
     * Turns any boxed number from a row or model into long; null gives NullPointerException, and a
     * non-number gives ClassCastException.
     */
    protected static long n(Object number) {
        return ((Number) number).longValue();
    }

    protected static User user(long id) {
        User user = new User();
        user.setId(id);
        return user;
    }

    protected long newUser() {
        return insert("insert into tlf_user(name, avatar, del_flag, create_date) values (?, 'a.png', 0, now())", unique("u"));
    }

    /**
     * Each membership row stores the team id as both company_id and department_id; no members
     * means a team with no rows.
     */
    protected long newTeam(long... members) {
        long team = insert("insert into tlf_company(name, del_flag, create_date) values (?, 0, now())", unique("t"));
        for (long user : members) {
            insert("insert into tlf_company_user_relation(user_id, company_id, department_id, del_flag, create_date) "
                    + "values (?, ?, ?, 0, now())", user, team, team);
        }
        return team;
    }

    /** A project of the team (null: a personal one) owned by its first member. */
    protected long newProject(Long team, long... members) {
        // members[0] becomes the owner, so an empty array throws ArrayIndexOutOfBoundsException
        // before any member row is written.
        long project = insert("insert into tlf_project(name, company_id, owner_id, del_flag, create_date) "
                + "values (?, ?, ?, 0, now())", unique("p"), team, members[0]);
        for (long user : members) {
            insert("insert into tlf_project_user(user_id, project_id, company_id, del_flag, create_date) "
                    + "values (?, ?, ?, 0, now())", user, project, team);
        }
        return project;
    }

    /** The default root folder of a team or project, the user its admin where the job makes one. */
    protected long defaultFolder(long key, String type, long user) {
        // Takes the highest folder id for key and type as the new folder; if none exists, max(id)
        // is null and unboxing it throws NullPointerException.
        dubbo(FileFolderService.class).autoGenerateFolder(key, type, user, "1", CN);
        return jdbc.queryForObject("select max(id) from tlf_file_folder where key_id = ? and type = ?", Long.class, key, type);
    }

    /** A sub folder; parent_ids lists its ancestors as ",root,...,parent,". */
    protected long subFolder(long parent, String name, long user) {
        Map<String, Object> p = folderRow(parent);
        // Appends the parent id to the parent's list, e.g. root 5 with null parent_ids gives
        // ",5,", and a child of folder 7 (",5,") gets ",5,7,". The type and key_id are copied from
        // the parent.
        String ids = (p.get("parent_ids") == null ? "," : p.get("parent_ids")) + "" + parent + ",";
        return insert("insert into tlf_file_folder(name, parent_id, parent_ids, type, key_id, create_by, update_by, "
                + "del_flag, create_date) values (?, ?, ?, ?, ?, ?, ?, 0, now())",
                name, parent, ids, p.get("type"), p.get("key_id"), user, user);
    }

    protected void power(long folder, long user, String type) {
        // Plain insert with no check for an existing grant, so calling it twice leaves two rows.
        insert("insert into tlf_file_folder_power(user_id, power_type, file_folder_id, del_flag, create_date) "
                + "values (?, ?, ?, 0, now())", user, type, folder);
    }

    protected String powerOf(long folder, long user) {
        List<String> types = jdbc.queryForList("select power_type from tlf_file_folder_power where file_folder_id = ? "
                + "and user_id = ? and del_flag = 0", String.class, folder, user);
        // Null when the user has no live grant; with several rows the first one returned wins.
        return types.isEmpty() ? null : types.get(0);
    }

    /** A team file on Qiniu, in the folder (null: none). */
    protected long file(long team, Long folder, String name, long user) {
        // Type '1' with key_id set to the team makes a team file; size 10, bucket tlifang and cdn
        // key k/<name> are fixed, and a null folder is stored as given.
        return insert("insert into tlf_file(folder_id, company_id, type, key_id, size, name, cdn_bucket, cdn_key, "
                + "create_by, update_by, del_flag, create_date) values (?, ?, '1', ?, 10, ?, 'tlifang', ?, ?, ?, 0, now())",
                folder, team, team, name, "k/" + name, user, user);
    }

    protected Map<String, Object> fileRow(long id) {
        return jdbc.queryForMap("select * from tlf_file where id = ?", id);
    }

    protected Map<String, Object> folderRow(long id) {
        return jdbc.queryForMap("select * from tlf_file_folder where id = ?", id);
    }
}
