/*
 * Covers FileFolderService: making default and shared root folders, renaming sub folders, and the
 * listing, tree and search calls. Replies are checked against tlf_file_folder rows and grants. The
 * data comes from the FileTestBase helpers, and listings are read as a viewer to show how its
 * power type and the admin id appear on folders and files. Several refused calls are followed by a
 * row read showing nothing changed.
 */
package com.ym.tlifang.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.model.file.AddRootFileFolderModel;
import com.ym.tlifang.model.file.FileFolderInfoModel;
import com.ym.tlifang.model.file.FileInfoModel;
import com.ym.tlifang.model.file.PowerUserInfo;
import com.ym.tlifang.model.file.UpdateFileFolderNameModel;
import com.ym.tlifang.service.file.FileFolderService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Default and shared root folders, folder rename; listings, trees and search. */
public class FolderTest extends FileTestBase {

    /**
     * Type "1" means key_id and company_id are both the team; the varargs become the starting
     * member list, empty when none are given.
     */
    private static AddRootFileFolderModel root(long admin, long team, String name, PowerUserInfo... members) {
        AddRootFileFolderModel model = new AddRootFileFolderModel();
        model.setAdminId(admin);
        model.setType("1");
        model.setKeyId(team);
        model.setCompanyId(team);
        model.setFileFolderName(name);
        model.setPowerUserInfoList(Arrays.asList(members));
        return model;
    }

    /**
     * rootParentId names the root on which the caller's power is checked;
     * renameKeepsToTheCheckedRoot shows the folder must lie under that root.
     */
    private static UpdateFileFolderNameModel rename(long folder, String name, long root) {
        UpdateFileFolderNameModel model = new UpdateFileFolderNameModel();
        model.setFileFolderId(folder);
        model.setFileFolderName(name);
        model.setRootParentId(root);
        return model;
    }

    @Test
    public void makesDefaultFolders() {
        team();
        // The CN default folder gets the fixed CN name, default_value "1", and "0" for the
        // creating user.
        assertEquals("默认文件夹", folderRow(root).get("name"));
        assertEquals("1", folderRow(root).get("default_value"));
        assertEquals("0", powerOf(root, user));
        long project = newProject(team, user);
        // Called with "0" where defaultFolder passes "1", and with "US": the folder gets the
        // English name and user gets no grant.
        dubbo(FileFolderService.class).autoGenerateFolder(project, "2", user, "0", "US");
        Map<String, Object> row = jdbc.queryForMap("select * from tlf_file_folder where key_id = ? and type = '2'", project);
        assertEquals("Default folder", row.get("name"));
        assertNull(powerOf(n(row.get("id")), user));
    }

    @Test
    public void makesASharedRootWithMembers() throws Exception {
        long admin = newUser();
        long member = newUser();
        long team = newTeam(admin, member);
        String name = unique("shared");
        FileFolderService folders = dubbo(FileFolderService.class);
        // member joins with "2"; admin gets "0" from the adminId.
        is(ResultStatus.SUCCESS, folders.addRootFileFolder(root(admin, team, name, new PowerUserInfo(member, null, null, "2")), CN));
        long folder = jdbc.queryForObject("select id from tlf_file_folder where name = ?", Long.class, name);
        // A shared root has parent_id 0, the parent id the listing test below uses to ask for
        // roots.
        assertEquals(0L, n(folderRow(folder).get("parent_id")));
        assertEquals("0", powerOf(folder, admin));
        assertEquals("2", powerOf(folder, member));
        // A new user outside the team as admin gives SYS_BUSY.
        is(ResultStatus.SYS_BUSY, folders.addRootFileFolder(root(newUser(), team, unique("x")), CN));
        // A member from outside the team makes the service throw rather than return a status, so
        // any Exception passes.
        try {
            folders.addRootFileFolder(root(admin, team, unique("y"), new PowerUserInfo(newUser(), null, null, "2")), CN);
            fail("a viewer from outside the team");
        } catch (Exception expected) {
            // the bare Exception the job throws
        }
    }

    @Test
    public void renamesAFolder() {
        long viewer = newUser();
        team(viewer);
        power(root, viewer, "2");
        long a = subFolder(root, "A", user);
        // B exists so that renaming A to B can clash.
        subFolder(root, "B", user);
        FileFolderService folders = dubbo(FileFolderService.class);
        is(ResultStatus.SUCCESS, folders.newUpdateFileFolder(user, rename(a, "A2", root), CN));
        assertEquals("A2", folderRow(a).get("name"));
        // No folder has id -1.
        is(ResultStatus.FILE_FOLDER_NO_EXIST, folders.newUpdateFileFolder(user, rename(-1L, "Z", root), CN));
        is(ResultStatus.FILE_FOLDER_NAME_EXIST, folders.newUpdateFileFolder(user, rename(a, "B", root), CN));
        // A new user with no grant gets this status, not a missing-user one.
        is(ResultStatus.FILE_FOLDER_POWER_USER_EXIST, folders.newUpdateFileFolder(newUser(), rename(a, "C", root), CN));
        // viewer holds only "2".
        is(ResultStatus.FILE_FOLDER_ADMIN_NO_EXIST, folders.newUpdateFileFolder(viewer, rename(a, "C", root), CN));
        // None of the refused renames touched the row.
        assertEquals("A2", folderRow(a).get("name"));
    }

    @Test
    public void renameKeepsToTheCheckedRoot() {
        team();
        long owner = newUser();
        // theirs sits under another team's default folder, while the request names user's own
        // root, where user is admin.
        long theirs = subFolder(defaultFolder(newTeam(owner), "1", owner), "O", owner);
        is(ResultStatus.FILE_FOLDER_POWER_USER_EXIST, dubbo(FileFolderService.class).newUpdateFileFolder(user, rename(theirs, "Mine", root), CN));
        assertEquals("O", folderRow(theirs).get("name"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsFoldersWithAdminAndPower() {
        long viewer = newUser();
        team(viewer);
        power(root, viewer, "2");
        long a = subFolder(root, "A", user);
        long b = subFolder(a, "B", user);
        file(team, a, "in-a.txt", user);
        FileFolderService folders = dubbo(FileFolderService.class);
        // Parent 0 with root 0 lists the team's top-level folders: only the default root, with
        // viewer's "2" and user as admin.
        List<FileFolderInfoModel> roots = (List<FileFolderInfoModel>) folders.findMapByKeyIdAndTypeAndParentId(user(viewer), team, "1", 0L, 0L).get("dirs");
        assertEquals(1, roots.size());
        assertEquals(root, n(roots.get(0).getId()));
        assertEquals(user, n(roots.get(0).getAdminId()));
        assertEquals("2", roots.get(0).getPowerType());
        // Listing inside A, checked against root, returns A's name, its sub folders, its files and
        // its path.
        Map<String, Object> inA = folders.findMapByKeyIdAndTypeAndParentId(user(viewer), team, "1", a, root);
        assertEquals("A", inA.get("name"));
        assertEquals(b, n(((List<FileFolderInfoModel>) inA.get("dirs")).get(0).getId()));
        FileInfoModel file = ((List<FileInfoModel>) inA.get("files")).get(0);
        assertEquals("in-a.txt", file.getName());
        // The file carries viewer's "2" and the admin's id, not its own creator's fields alone.
        assertEquals("2", file.getPowerType());
        assertEquals(user, n(file.getAdminId()));
        // The path runs from root down to A, root first.
        List<Map<String, Object>> path = (List<Map<String, Object>>) inA.get("path");
        assertEquals(root, n(path.get(0).get("id")));
        assertEquals(a, n(path.get(1).get("id")));
        // This call returns entities rather than info models; the file's updateByMap carries the
        // updater's id.
        Map<String, Object> info = folders.getFileAndFolderInfo(user(viewer), team, a, "1", CN).getData();
        assertEquals("B", ((List<FileFolderEntity>) info.get("dirs")).get(0).getName());
        assertEquals(user, n(((List<FileEntity>) info.get("files")).get(0).getUpdateByMap().get("id")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void buildsTreesAndSearches() {
        team();
        long a = subFolder(root, "Alpha", user);
        long b = subFolder(a, "Beta", user);
        file(team, b, "alpha-notes.txt", user);
        FileFolderService folders = dubbo(FileFolderService.class);
        // The tree from root starts with Alpha, with Beta as its child.
        List<FileFolderEntity> tree = folders.fileFolderTree(user, root, CN).getData();
        assertEquals(a, n(tree.get(0).getId()));
        assertEquals(b, n(tree.get(0).getChildren().get(0).getId()));
        // A user with no grant on root cannot read its tree.
        is(ResultStatus.FILE_FOLDER_POWER_USER_NO_EXIST, folders.fileFolderTree(newUser(), root, CN));
        // The personal tree starts at root itself: root, then Alpha, then Beta.
        List<FileFolderEntity> personal = folders.folderPersonalTree(user, team, "1", CN).getData();
        assertEquals(root, n(personal.get(0).getId()));
        assertEquals("Beta", personal.get(0).getChildren().get(0).getChildren().get(0).getName());
        // Substring match under root: "lpha" finds folder Alpha and file alpha-notes.txt.
        Map<String, Object> found = folders.findByRootParentIdAndName(root, "lpha", user);
        assertEquals("Alpha", ((List<FileFolderInfoModel>) found.get("dirs")).get(0).getName());
        assertEquals("alpha-notes.txt", ((List<FileInfoModel>) found.get("files")).get(0).getName());
        Map<String, Object> byKey = folders.findByKeyIdAndTypeAndName(team, "1", "eta");
        assertEquals("Beta", ((List<FileFolderEntity>) byKey.get("dirs")).get(0).getName());
        // No file name under the team contains "eta", so the files list is empty.
        assertTrue(((List<?>) byKey.get("files")).isEmpty());
    }
}
