/*
 * Tests the upload token, file registration and renaming against the servers FileTestBase starts:
 * the Qiniu stub at qiniu.host and the S3 proxy at aws.s3.endpoint. Qiniu objects are uploaded
 * with the Qiniu SDK and the token from QiNiuService, as a client does, and checked with a stat
 * call; S3 objects are written and read with the AWS SDK. Rename tests check three things: the
 * status, the tlf_file row (name, cdn_key, url, download_url), and which objects exist. Failure
 * cases confirm that rows and objects stay as they were.
 */
package com.ym.tlifang.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.qiniu.common.QiniuException;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;
import com.qiniu.storage.UploadManager;
import com.qiniu.util.Auth;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.model.file.UpdateFileNameModel;
import com.ym.tlifang.model.sys.QiNiuModel;
import com.ym.tlifang.service.file.FileService;
import com.ym.tlifang.service.file.QiNiuService;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** The upload token, register an uploaded file, rename it on Qiniu or S3. */
public class StorageTest extends FileTestBase {

    private String env(String key) {
        return context.getEnvironment().getProperty(key);
    }

    private Configuration qiniu() {
        String host = env("qiniu.host");
        // Points every Qiniu SDK host (upload, rs, rsf, api, io) at qiniu.host so all SDK calls
        // reach the stub.
        Configuration cfg = new Configuration(new Region.Builder().region("z0").srcUpHost(host).accUpHost(host)
                .rsHost(host).rsfHost(host).apiHost(host).iovipHost(host).build());
        // The stub is started and polled over plain http.
        cfg.useHttpsDomains = false;
        return cfg;
    }

    private boolean inQiniu(String key) throws QiniuException {
        try {
            // Stat succeeds only when the object exists.
            new BucketManager(Auth.create(env("qiniu.access-key"), env("qiniu.secret-key")), qiniu()).stat("tlifang", key);
            return true;
        } catch (QiniuException e) {
            // Code 612 counts as absent; any other QiniuException is rethrown, so a failing stub
            // fails the test instead of reading as absent.
            if (e.code() != 612) {
                throw e;
            }
            return false;
        }
    }

    /** Uploads with the upload token, as a client does, and registers the file. */
    private FileEntity upload(long user, long team, long root, String name) throws Exception {
        QiNiuModel model = dubbo(QiNiuService.class).getQiNiuModel();
        // A fresh unique directory per upload, then the name; the rename tests split on "/" to
        // rebuild the key with a new name.
        String key = unique("d") + "/" + name;
        // The object's content is the name's bytes.
        new UploadManager(qiniu()).put(name.getBytes(), key, model.getToken());
        FileEntity file = teamFile(team, root, name);
        file.setCdnKey(key);
        // url is the token's base URL followed by the key.
        file.setUrl(model.getBaseUrl() + key);
        ResultModel<FileEntity> reply = dubbo(FileService.class).newAddFile(user, root, file, CN);
        is(ResultStatus.SUCCESS, reply);
        return reply.getData();
    }

    /**
     * A team file (type "1", key id the team) with no id and no cdn data, ready for newAddFile.
     */
    private static FileEntity teamFile(long team, long folder, String name) {
        FileEntity file = new FileEntity();
        file.setName(name);
        file.setFolderId(folder);
        file.setType("1");
        file.setKeyId(team);
        return file;
    }

    private static UpdateFileNameModel rename(long root, long file, String name) {
        UpdateFileNameModel model = new UpdateFileNameModel();
        model.setRootParentId(root);
        model.setFileId(file);
        model.setFileName(name);
        return model;
    }

    @Test
    public void uploadTokenIsForTheBucket() throws Exception {
        QiNiuModel model = dubbo(QiNiuService.class).getQiNiuModel();
        assertEquals("tlifang", model.getBucket());
        assertEquals("http://127.0.0.1:18770/", model.getBaseUrl());
        String key = unique("t") + "/a.txt";
        // Status 200 means the stub accepted the upload under this token.
        assertEquals(200, new UploadManager(qiniu()).put("x".getBytes(), key, model.getToken()).statusCode);
        assertTrue(inQiniu(key));
    }

    @Test
    public void registersAnUploadedFile() throws Exception {
        team();
        FileEntity file = upload(user, team, root, "plan.txt");
        // The returned entity carries the updater's name in updateByMap.
        assertEquals(jdbc.queryForObject("select name from tlf_user where id = ?", String.class, user), file.getUpdateByMap().get("name"));
        Map<String, Object> row = fileRow(file.getId());
        assertEquals(team, n(row.get("company_id")));
        assertEquals("tlifang", row.get("cdn_bucket"));
        assertEquals(user, n(row.get("create_by")));
    }

    @Test
    public void registerChecksPowerNameProjectAndId() throws Exception {
        long viewer = newUser();
        team(viewer);
        power(root, viewer, "2");
        upload(user, team, root, "same.txt");
        FileService files = dubbo(FileService.class);
        FileEntity file = teamFile(team, root, "same.txt");
        // viewer holds only "2" and the new user holds nothing; both get the same status.
        is(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, files.newAddFile(viewer, root, file, CN));
        is(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, files.newAddFile(newUser(), root, file, CN));
        // same.txt was uploaded above, so this name clashes.
        is(ResultStatus.FILE_NAME_EXIST, files.newAddFile(user, root, file, CN));
        file.setName("other.txt");
        // A fresh name but a preset id gives PARAM_ERROR.
        file.setId(1L);
        is(ResultStatus.PARAM_ERROR, files.newAddFile(user, root, file, CN));
        file.setId(null);
        // Type "2" makes keyId a project id; -1 matches no project.
        file.setType("2");
        file.setKeyId(-1L);
        is(ResultStatus.PROJECT_NO_EXIST, files.newAddFile(user, root, file, CN));
        file.setKeyId(newProject(team, user));
        // For a project of the team, the stored company_id is still the team.
        assertEquals(team, n(fileRow(files.newAddFile(user, root, file, CN).getData().getId()).get("company_id")));
    }

    @Test
    public void renamesAQiniuFile() throws Exception {
        team();
        FileEntity file = upload(user, team, root, "draft.txt");
        is(ResultStatus.SUCCESS, dubbo(FileService.class).newUpdateFileName(user, rename(root, file.getId(), "final.txt"), CN));
        // The new key keeps the old key's first segment and swaps in the new name, e.g.
        // d1/draft.txt becomes d1/final.txt.
        String key = file.getCdnKey().split("/")[0] + "/final.txt";
        assertFalse(inQiniu(file.getCdnKey()));
        assertTrue(inQiniu(key));
        Map<String, Object> row = fileRow(file.getId());
        assertEquals("final.txt", row.get("name"));
        assertEquals(key, row.get("cdn_key"));
        assertEquals("http://cdn.example.com/" + key, row.get("url"));
        // download_url is url plus ?attname=.
        assertEquals("http://cdn.example.com/" + key + "?attname=", row.get("download_url"));
    }

    @Test
    public void renamesAnS3File() throws Exception {
        AmazonS3 s3 = AmazonS3ClientBuilder.standard()
                .withEndpointConfiguration(new EndpointConfiguration(env("aws.s3.endpoint"), "us-east-1"))
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(env("aws.s3.access-key"),
                        env("aws.s3.secret-key")))).withPathStyleAccessEnabled(true).build();
        // nanoTime gives each run its own bucket in the in-memory store.
        String bucket = "tlf-" + System.nanoTime();
        s3.createBucket(bucket);
        s3.putObject(bucket, "s3-old.txt", "hello");
        team();
        long id = file(team, root, "s3-old.txt", user);
        long lost = file(team, root, "lost.txt", user);
        // file() stores bucket tlifang, so both rows are moved to the S3 bucket; lost never gets
        // an object put.
        jdbc.update("update tlf_file set cdn_bucket = ? where id in (?, ?)", bucket, id, lost);
        FileService files = dubbo(FileService.class);
        is(ResultStatus.SUCCESS, files.newUpdateFileName(user, rename(root, id, "s3-new.txt"), CN));
        assertFalse(s3.doesObjectExist(bucket, "s3-old.txt"));
        assertEquals("hello", s3.getObjectAsString(bucket, "s3-new.txt"));
        Map<String, Object> row = fileRow(id);
        assertEquals("s3-new.txt", row.get("name"));
        assertEquals(env("aws.s3.endpoint") + "/" + bucket + "/s3-new.txt", row.get("url"));
        // For S3, download_url is the same as url, with no ?attname= suffix.
        assertEquals(row.get("url"), row.get("download_url"));
        // no such object in the bucket
        is(ResultStatus.RENAME_FAILED, files.newUpdateFileName(user, rename(root, lost, "found.txt"), CN));
        assertEquals("lost.txt", fileRow(lost).get("name"));

        // newUpdateFile with a changed name also renames on S3 and rewrites both urls.
        FileEntity entity = files.findById(id);
        entity.setName("s3-v3.txt");
        is(ResultStatus.SUCCESS, files.newUpdateFile(user, root, entity, CN));
        row = fileRow(id);
        assertEquals(Arrays.asList(env("aws.s3.endpoint") + "/" + bucket + "/s3-v3.txt", row.get("url")), Arrays.asList(row.get("url"), row.get("download_url")));
        entity = files.findById(lost);
        entity.setName("found.txt");
        // On a missing object this path gives PARAM_ERROR, where newUpdateFileName gave
        // RENAME_FAILED.
        is(ResultStatus.PARAM_ERROR, files.newUpdateFile(user, root, entity, CN));
        assertEquals("lost.txt", fileRow(lost).get("name"));
    }

    @Test
    public void renameChecksPowerFileAndName() throws Exception {
        team();
        FileEntity file = upload(user, team, root, "one.txt");
        upload(user, team, root, "two.txt");
        FileService files = dubbo(FileService.class);
        // A new user with no grant on root.
        is(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, files.newUpdateFileName(newUser(), rename(root, file.getId(), "x.txt"), CN));
        // No file has id -1.
        is(ResultStatus.FILE_NO_EXIST, files.newUpdateFileName(user, rename(root, -1L, "x.txt"), CN));
        is(ResultStatus.FILE_NAME_EXIST, files.newUpdateFileName(user, rename(root, file.getId(), "two.txt"), CN));
        // After the refused renames, the original object is still in place.
        assertTrue(inQiniu(file.getCdnKey()));
    }

    @Test
    public void renameAndRegisterKeepToTheCheckedRoot() {
        team();
        long owner = newUser();
        long other = newTeam(owner);
        long theirs = defaultFolder(other, "1", owner);
        long id = file(other, theirs, "theirs.txt", owner);
        FileService files = dubbo(FileService.class);
        // The file belongs to another team and is not under root; both rename calls report it as
        // missing, and the row keeps its name.
        is(ResultStatus.FILE_NO_EXIST, files.newUpdateFileName(user, rename(root, id, "mine.txt"), CN));
        FileEntity entity = files.findById(id);
        entity.setName("mine.txt");
        is(ResultStatus.FILE_NO_EXIST, files.newUpdateFile(user, root, entity, CN));
        assertEquals("theirs.txt", fileRow(id).get("name"));
        // Registering into the other team's folder while naming user's root is refused on power.
        is(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, files.newAddFile(user, root, teamFile(other, theirs, "new.txt"), CN));
    }

    @Test
    public void numbersARepeatedNameWithoutADot() {
        team();
        file(team, root, "README", user);
        // A name with no dot gets (1) appended at its end: README becomes README(1).
        assertEquals("README(1)", dubbo(FileService.class).repeatFileCheck(team, "1", root, "README"));
    }

    @Test
    public void olderUpdateRenamesAQiniuFile() throws Exception {
        team();
        FileEntity file = upload(user, team, root, "v1.txt");
        String key = file.getCdnKey().split("/")[0] + "/v2.txt";
        file.setName("v2.txt");
        // The entity returned by upload, with only its name changed, renames through the older
        // update call.
        is(ResultStatus.SUCCESS, dubbo(FileService.class).newUpdateFile(user, root, file, CN));
        assertTrue(inQiniu(key));
        assertFalse(inQiniu(file.getCdnKey()));
        Map<String, Object> row = fileRow(file.getId());
        assertEquals(Arrays.asList("v2.txt", key, "http://cdn.example.com/" + key, "http://cdn.example.com/" + key + "?attname="),
                Arrays.asList(row.get("name"), row.get("cdn_key"), row.get("url"), row.get("download_url")));
        // the object is not in Qiniu: the rename fails
        FileEntity lost = teamFile(team, root, "w2.txt");
        // The w1.txt row from file() has cdn_key k/w1.txt, which was never uploaded to the stub.
        lost.setId(file(team, root, "w1.txt", user));
        is(ResultStatus.PARAM_ERROR, dubbo(FileService.class).newUpdateFile(user, root, lost, CN));
        assertEquals("w1.txt", fileRow(lost.getId()).get("name"));
    }
}
