/*
 * Tests file and folder jobs of FileService on a live database: deleting in shared and personal
 * roots, the checked move with its renaming of clashes and its path rewriting, the older move, and
 * gathering files that have no folder into a history folder. Most tests call team() and then use
 * the inherited root, team and user fields with the subFolder, file and power helpers. Outcomes
 * are checked on tlf_file and tlf_file_folder rows and on the returned ResultStatus. Refused calls
 * are also checked to leave the rows unchanged.
 */
package com.ym.tlifang.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.model.file.FileFolderInfoModel;
import com.ym.tlifang.model.file.FileInfoModel;
import com.ym.tlifang.model.file.NewMoveFileAndFolderModel;
import com.ym.tlifang.service.file.FileService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/** Delete files and folders, move them, gather folder-less files into a history folder. */
public class FileJobsTest extends FileTestBase {

    /**
     * An empty id array, passed where a call should act on no files or no folders.
     */
    private static final Long[] NONE = new Long[0];

    private int powers(long folder) {
        // Counts every power row of the folder with no del_flag filter, so 0 means the rows are
        // gone entirely, not just flagged.
        return jdbc.queryForObject("select count(*) from tlf_file_folder_power where file_folder_id = ?", Integer.class, folder);
    }

    /**
     * Builds a move request: root is the root the caller works in, dest is the target folder, and
     * files or dirs may be null when none are moved.
     */
    private static NewMoveFileAndFolderModel move(long root, long dest, Long[] files, Long[] dirs) {
        NewMoveFileAndFolderModel model = new NewMoveFileAndFolderModel();
        model.setRootParentId(root);
        model.setDestDir(dest);
        model.setFiles(files);
        model.setDirs(dirs);
        return model;
    }

    /**
     * Deleting folder A must also take its child B, the files in both and the chosen file in the
     * root, remove A's power rows, and write one dynamic entry naming the deleted root file.
     */
    @Test
    public void deletesInASharedRoot() {
        team();
        long a = subFolder(root, "A", user);
        long b = subFolder(a, "B", user);
        long inA = file(team, a, "inA.txt", user);
        long inB = file(team, b, "inB.txt", user);
        // The unique name lets the dynamic entry's LIKE match only this file.
        long inRoot = file(team, root, unique("inRoot"), user);
        power(a, user, "0");
        // Arguments run as user, folders, files, root, company, type "1", language; in
        // delPersonalFileAndFileFolder below, files come before folders.
        is(ResultStatus.SUCCESS, dubbo(FileService.class).newDeleteFileAndFileFolder(user, new Long[] {a}, new Long[] {inRoot}, root, team, "1", CN));
        assertTrue(deleted("tlf_file_folder", a) && deleted("tlf_file_folder", b));
        assertTrue(deleted("tlf_file", inA) && deleted("tlf_file", inB) && deleted("tlf_file", inRoot));
        assertEquals(0, powers(a));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select count(*) from tlf_dynamic where user_id = ? "
                + "and parent_type_id = ? and content like ?", Integer.class, user, team, "%" + fileRow(inRoot).get("name") + "%"));
    }

    @Test
    public void deleteChecksPowerAndIds() {
        long viewer = newUser();
        team(viewer);
        // Power "2" lets the viewer see the root but not administer it.
        power(root, viewer, "2");
        long a = subFolder(root, "A", user);
        FileService files = dubbo(FileService.class);
        is(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, files.newDeleteFileAndFileFolder(viewer, new Long[] {a}, NONE, root, team, "1", CN));
        // An unknown folder id gives FILE_FOLDER_NO_EXIST, while an unknown file id gives
        // PARAM_ERROR.
        is(ResultStatus.FILE_FOLDER_NO_EXIST, files.newDeleteFileAndFileFolder(user, new Long[] {-1L}, NONE, root, team, "1", CN));
        is(ResultStatus.PARAM_ERROR, files.newDeleteFileAndFileFolder(user, NONE, new Long[] {-1L}, root, team, "1", CN));
        // outside a root (rootParentId 0) a folder goes only with admin power on it
        is(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, files.newDeleteFileAndFileFolder(viewer, new Long[] {root}, NONE, 0L, team, "1", CN));
        assertFalse(deleted("tlf_file_folder", a));
        // With rootParentId 0, the user deletes the root itself: the root and its subfolder are
        // gone, and so are the root's power rows.
        is(ResultStatus.SUCCESS, files.newDeleteFileAndFileFolder(user, new Long[] {root}, NONE, 0L, team, "1", CN));
        assertTrue(deleted("tlf_file_folder", root) && deleted("tlf_file_folder", a));
        assertEquals(0, powers(root));
    }

    /**
     * Personal deletes work on type "2" folders of a project with no company.
     */
    @Test
    public void deletesInAPersonalProject() {
        long user = newUser();
        long project = newProject(null, user);
        long root = defaultFolder(project, "2", user);
        long sub = subFolder(root, "S", user);
        long inSub = file(project, sub, "s.txt", user);
        long inRoot = file(project, root, "r.txt", user);
        FileService files = dubbo(FileService.class);
        // Deleting subfolder S also removes the file inside it.
        is(ResultStatus.SUCCESS, files.delPersonalFileAndFileFolder(new Long[] {inRoot}, new Long[] {sub}, "2", project, user(user), CN));
        assertTrue(deleted("tlf_file_folder", sub) && deleted("tlf_file", inSub) && deleted("tlf_file", inRoot));
        // A user other than the project's owner is refused.
        is(ResultStatus.PARAM_ERROR, files.delPersonalFileAndFileFolder(NONE, new Long[] {root}, "2", project, user(newUser()), CN));
        long teamProject = newProject(newTeam(user), user);
        // A project that belongs to a team is refused even when nothing is to be deleted.
        is(ResultStatus.PARAM_ERROR, files.delPersonalFileAndFileFolder(NONE, NONE, "2", teamProject, user(user), CN));
        is(ResultStatus.FILE_FOLDER_NO_EXIST, files.delPersonalFileAndFileFolder(NONE, new Long[] {-1L}, "2", project, user(user), CN));
        // Type "1" does not fit a personal project, so the root survives.
        is(ResultStatus.PARAM_ERROR, files.delPersonalFileAndFileFolder(NONE, new Long[] {root}, "1", project, user(user), CN));
        assertFalse(deleted("tlf_file_folder", root));
    }

    /**
     * Moving a file and a folder into B, which already holds "a.txt" and a "C", must rename the
     * moved ones with a "(1)" suffix and rewrite parent_ids down the moved subtree.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void movesAndRenamesClashes() {
        team();
        long a = subFolder(root, "A", user);
        long b = subFolder(root, "B", user);
        long moved = file(team, a, "a.txt", user);
        file(team, b, "a.txt", user);
        long c = subFolder(a, "C", user);
        long d = subFolder(c, "D", user);
        subFolder(b, "C", user);
        ResultModel<Map<String, Object>> reply = dubbo(FileService.class).newMoveFileAndFileFolder(user(user),
                move(root, b, new Long[] {moved}, new Long[] {c}), CN);
        is(ResultStatus.SUCCESS, reply);
        assertEquals(b, n(fileRow(moved).get("folder_id")));
        assertEquals("a(1).txt", fileRow(moved).get("name"));
        assertEquals(b, n(folderRow(c).get("parent_id")));
        assertEquals("C(1)", folderRow(c).get("name"));
        String cIds = (String) folderRow(c).get("parent_ids");
        String dIds = (String) folderRow(d).get("parent_ids");
        assertTrue(cIds, cIds.contains("," + b + ","));
        // D's path is rebuilt from C's: it starts with C's new parent_ids, ends with ",c,", and no
        // longer passes through A.
        assertTrue(dIds, dIds.startsWith(cIds) && dIds.endsWith("," + c + ",") && !dIds.contains("," + a + ","));
        Map<String, Object> listing = reply.getData();
        // The reply is the listing of the destination B, holding the files and folders already
        // there and those moved in.
        assertEquals(b, n(listing.get("id")));
        assertEquals("[a(1).txt, a.txt]", ((List<FileInfoModel>) listing.get("files")).stream()
                .map(FileInfoModel::getName).sorted().collect(Collectors.toList()).toString());
        assertEquals("[C, C(1)]", ((List<FileFolderInfoModel>) listing.get("dirs")).stream()
                .map(FileFolderInfoModel::getName).sorted().collect(Collectors.toList()).toString());
    }

    @Test
    public void moveChecksRootDestinationAndPower() {
        long viewer = newUser();
        team(viewer);
        power(root, viewer, "2");
        long a = subFolder(root, "A", user);
        Long[] f = {file(team, root, "f.txt", user)};
        FileService files = dubbo(FileService.class);
        // rootParentId 0 marks a top-level move, which is refused. An unknown destination gives
        // PARAM_ERROR, and a viewer without admin power is refused.
        is(ResultStatus.ROOT_FILE_FOLDER_NOT_MOVE, files.newMoveFileAndFileFolder(user(user), move(0L, a, f, null), CN));
        is(ResultStatus.PARAM_ERROR, files.newMoveFileAndFileFolder(user(user), move(root, -1L, f, null), CN));
        is(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, files.newMoveFileAndFileFolder(user(viewer), move(root, a, f, null), CN));
        // None of the refused calls moved the file out of the root.
        assertEquals(root, n(fileRow(f[0]).get("folder_id")));
    }

    /**
     * Ids from another team's root are treated as outside the checked root, whether they are the
     * items or the destination, and nothing is deleted or moved.
     */
    @Test
    public void deleteAndMoveKeepToTheCheckedRoot() {
        team();
        long a = subFolder(root, "A", user);
        long owner = newUser();
        long other = newTeam(owner);
        long theirs = subFolder(defaultFolder(other, "1", owner), "O", owner);
        Long[] f = {file(other, theirs, "o.txt", owner)};
        Long[] mine = {file(team, a, "m.txt", user)};
        FileService files = dubbo(FileService.class);
        // A foreign folder is reported as missing, and a foreign file as a parameter error.
        is(ResultStatus.FILE_FOLDER_NO_EXIST, files.newDeleteFileAndFileFolder(user, new Long[] {theirs}, NONE, root, team, "1", CN));
        is(ResultStatus.PARAM_ERROR, files.newDeleteFileAndFileFolder(user, NONE, f, root, team, "1", CN));
        is(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, files.newMoveFileAndFileFolder(user(user), move(root, a, f, null), CN));
        is(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, files.newMoveFileAndFileFolder(user(user), move(root, a, null, new Long[] {theirs}), CN));
        is(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, files.newMoveFileAndFileFolder(user(user), move(root, theirs, mine, null), CN));
        assertFalse(deleted("tlf_file_folder", theirs) || deleted("tlf_file", f[0]));
        assertEquals(Arrays.asList(theirs, a), Arrays.asList(n(fileRow(f[0]).get("folder_id")), n(fileRow(mine[0]).get("folder_id"))));
    }

    @Test
    public void moveRefusesAFolderIntoItsOwnTree() {
        team();
        long a = subFolder(root, "A", user);
        long b = subFolder(a, "B", user);
        // Moving A into its own child B would make a cycle, so it is refused and A stays under the
        // root.
        is(ResultStatus.PARAM_ERROR, dubbo(FileService.class).newMoveFileAndFileFolder(user(user), move(root, b, null, new Long[] {a}), CN));
        assertEquals(root, n(folderRow(a).get("parent_id")));
    }

    /**
     * modifyFileAndFileFolder takes files, folders, destination, user and language.
     */
    @Test
    public void olderMoveKeepsSubfolderPaths() {
        team();
        long a = subFolder(root, "A", user);
        long b = subFolder(a, "B", user);
        FileService files = dubbo(FileService.class);
        // to the top level, then back into a folder
        is(ResultStatus.SUCCESS, files.modifyFileAndFileFolder(null, new Long[] {a}, 0L, user(user), CN));
        assertEquals("," + a + ",", folderRow(b).get("parent_ids"));
        // Moving A back under the root must rebuild B's path to start with the root and end with
        // A.
        is(ResultStatus.SUCCESS, files.modifyFileAndFileFolder(null, new Long[] {a}, root, user(user), CN));
        String ids = (String) folderRow(b).get("parent_ids");
        assertTrue(ids, ids.startsWith("," + root + ",") && ids.endsWith("," + a + ","));
    }

    /**
     * A user with no power row may still use the older move, and the listing marks him as the
     * file's last updater.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void olderMoveNeedsNoPower() {
        team();
        long a = subFolder(root, "A", user);
        long f = file(team, root, "g.txt", user);
        long mover = newUser();
        ResultModel<Map<String, Object>> reply = dubbo(FileService.class).modifyFileAndFileFolder(new Long[] {f}, null, a, user(mover), CN);
        is(ResultStatus.SUCCESS, reply);
        assertEquals(a, n(fileRow(f).get("folder_id")));
        FileEntity listed = ((List<FileEntity>) reply.getData().get("files")).get(0);
        assertEquals("g.txt", listed.getName());
        assertEquals(mover, n(listed.getUpdateByMap().get("id")));
    }

    /**
     * saveAllFold must run first: it makes the history folders and returns them, and updateAll
     * then needs that list to assign folder-less files.
     */
    @Test
    public void gathersFolderlessFilesIntoAHistoryFolder() {
        team();
        long loose = file(team, null, "loose.txt", user);
        FileService files = dubbo(FileService.class);
        List<FileFolderEntity> folders = files.saveAllFold();
        // The folder made for this test's team is picked by its keyId.
        long history = folders.stream().filter(f -> f.getKeyId() == team).findFirst().get().getId();
        // The history folder gets this fixed name, sits at top level with parent_id 0, and belongs
        // to the team.
        assertEquals("历史文件夹", folderRow(history).get("name"));
        assertEquals(0L, n(folderRow(history).get("parent_id")));
        assertEquals(team, n(folderRow(history).get("company_id")));
        files.updateAll(folders);
        // After updateAll, the loose file sits in the team's history folder.
        assertEquals(history, n(fileRow(loose).get("folder_id")));
    }
}
