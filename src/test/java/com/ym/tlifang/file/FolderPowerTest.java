/*
 * Drives FileFolderPowerService through dubbo on a team's default folder, checking each reply
 * status and the tlf_file_folder_power rows that follow. Each test builds fresh users with
 * team(...) and grants powers directly with power(...), then calls the service as the admin or as
 * another member. Grant "0" is the one the default folder gives its admin; the check tests fire
 * failing calls one after another, each expecting its own status.
 */
package com.ym.tlifang.file;

import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.model.file.FileFolderPowerInfoReturn;
import com.ym.tlifang.model.file.SaveAddAndDelUserPower;
import com.ym.tlifang.model.file.SaveFileFolderPowerModel;
import com.ym.tlifang.model.file.UserPower;
import com.ym.tlifang.service.file.FileFolderPowerService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Folder powers: members in and out, power changes and user hand-over, the member list, leaving. */
public class FolderPowerTest extends FileTestBase {

    /**
     * Empty add or delete side of a members request.
     */
    private static final List<Long> NONE = emptyList();

    /**
     * One request that both adds and removes folder members.
     */
    private static SaveAddAndDelUserPower members(long folder, List<Long> add, List<Long> del) {
        SaveAddAndDelUserPower model = new SaveAddAndDelUserPower();
        model.setFileFolderId(folder);
        model.setAddUserIds(add);
        model.setDelUserIds(del);
        return model;
    }

    /**
     * One request setting power types for several users on a folder.
     */
    private static SaveFileFolderPowerModel powers(long folder, UserPower... list) {
        SaveFileFolderPowerModel model = new SaveFileFolderPowerModel();
        model.setFileFolderId(folder);
        model.setUserPowerList(Arrays.asList(list));
        return model;
    }

    @Test
    public void addsAndRemovesMembers() {
        long in = newUser();
        long out = newUser();
        team(in, out);
        // out needs a grant so the delete side has a row to remove.
        power(root, out, "1");
        ResultModel reply = dubbo(FileFolderPowerService.class).updateUser(user, members(root, singletonList(in), singletonList(out)), CN);
        is(ResultStatus.SUCCESS, reply);
        assertEquals("1", powerOf(root, in));
        assertNull(powerOf(root, out));
        // Two grants remain (the admin and in), and the reply data is expected to hold two
        // entries.
        assertEquals(2, ((List<?>) reply.getData()).size());
    }

    @Test
    public void membersChecks() {
        long viewer = newUser();
        team(viewer);
        power(root, viewer, "2");
        FileFolderPowerService powers = dubbo(FileFolderPowerService.class);
        // A fresh sub folder, not a root, is the target here.
        is(ResultStatus.FILE_FOLDER_NO_EXIST, powers.updateUser(user, members(subFolder(root, "S", user), NONE, NONE), CN));
        // A new user holding no grant on root.
        is(ResultStatus.FILE_FOLDER_POWER_USER_NO_EXIST, powers.updateUser(newUser(), members(root, NONE, NONE), CN));
        // viewer holds "2", not the admin's "0".
        is(ResultStatus.FILE_FOLDER_ADMIN_NO_EXIST, powers.updateUser(viewer, members(root, NONE, NONE), CN));
        // Adding viewer, who already has a grant.
        is(ResultStatus.FILE_FOLDER_POWER_USER_EXIST, powers.updateUser(user, members(root, singletonList(viewer), NONE), CN));
        // Adding a new user who is not in the team.
        is(ResultStatus.COMPANYMEMBERS_NO_EXIST, powers.updateUser(user, members(root, singletonList(newUser()), NONE), CN));
        // The admin tries to remove itself.
        is(ResultStatus.FILE_FOLDER_POWER_ADMIN_CONNOT_EXIST, powers.updateUser(user, members(root, NONE, singletonList(user)), CN));
        is(ResultStatus.FILE_FOLDER_POWER_USER_NO_EXIST, powers.updateUser(user, members(root, NONE, singletonList(newUser())), CN));
        // A project root where only user joined the project; viewer is in the team but not in the
        // project.
        long projectRoot = defaultFolder(newProject(team, user), "2", user);
        is(ResultStatus.PROJECTINFO_NO_EXIST, powers.updateUser(user, members(projectRoot, singletonList(viewer), NONE), CN));
    }

    @Test
    public void changesPowersAndHandsOverAdmin() throws Exception {
        long heir = newUser();
        long member = newUser();
        team(heir, member);
        power(root, heir, "1");
        power(root, member, "1");
        FileFolderPowerService powers = dubbo(FileFolderPowerService.class);
        // The admin lowers member from "1" to "2".
        is(ResultStatus.SUCCESS, powers.updateUserPower(user, powers(root, new UserPower(member, "2")), CN));
        assertEquals("2", powerOf(root, member));
        // Hand-over in one request: heir takes "0" and the former admin drops to "1".
        is(ResultStatus.SUCCESS, powers.updateUserPower(user, powers(root, new UserPower(heir, "0"), new UserPower(user, "1")), CN));
        assertEquals("0", powerOf(root, heir));
        assertEquals("1", powerOf(root, user));
        // heir now holds "0"; lowering it through this call is refused.
        is(ResultStatus.FILE_FOLDER_POWER_ADMIN_CONNOT_EXIST, powers.updateUserPower(user, powers(root, new UserPower(heir, "1")), CN));
        // member holds "2" since the first change, so it may not edit powers.
        is(ResultStatus.FILE_FOLDER_ADMIN_NO_EXIST, powers.updateUserPower(member, powers(root, new UserPower(user, "2")), CN));
        // Giving "0" to two users at once fails as SYS_ERROR, and the next line shows heir kept
        // its grant.
        is(ResultStatus.SYS_ERROR, powers.updateUserPower(heir, powers(root, new UserPower(user, "0"), new UserPower(member, "0")), CN));
        assertEquals("0", powerOf(root, heir));
    }

    @Test
    public void showsMembersAndLetsThemLeave() {
        long member = newUser();
        team(member);
        power(root, member, "1");
        FileFolderPowerService powers = dubbo(FileFolderPowerService.class);
        // This call takes a User, built with only its id by user(...).
        FileFolderPowerInfoReturn info = powers.userPowerInfo(user(user), root, CN).getData();
        assertEquals("默认文件夹", info.getFileFolderName());
        assertEquals(user, n(info.getAdminId()));
        assertEquals(jdbc.queryForObject("select name from tlf_user where id = ?", String.class, user), info.getAdminName());
        // Two grants: the admin and member.
        assertEquals(2, info.getPowerUserInfoList().size());
        is(ResultStatus.FILE_FOLDER_NO_EXIST, powers.userPowerInfo(user(user), -1L, CN));
        // The admin cannot leave its own folder.
        is(ResultStatus.FILE_FOLDER_POWER_ADMIN_CONNOT_EXIST, powers.exitFileFolder(user, root, CN));
        is(ResultStatus.FILE_FOLDER_POWER_USER_NO_EXIST, powers.exitFileFolder(newUser(), root, CN));
        is(ResultStatus.SUCCESS, powers.exitFileFolder(member, root, CN));
        // powerOf reads only rows with del_flag 0, so leaving either deletes the grant or flags
        // it.
        assertNull(powerOf(root, member));
    }
}
