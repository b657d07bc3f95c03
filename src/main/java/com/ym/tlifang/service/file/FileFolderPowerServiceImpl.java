/*
 * Manages per-user permission rows that link users to top-level file folders, each row holding a
 * power type string and a soft-delete flag. The simple finders hand straight through to the DAO
 * inherited from AbstractBaseService. updateUser, updateUserPower, userPowerInfo and
 * exitFileFolder each start by loading the folder through FileFolderService with parent id 0, and
 * return a localized ResultModel error on the first failed check. Type "0" marks the row found by
 * findByFileFolderIdAndPowerTypeZeroAndDelFlagFalse, which can neither be removed nor exit. Users
 * added here get type "1", and a caller whose own row is "2" may not edit. setFileFolderPower
 * seeds type "0" rows for folders returned by findAllFirstFileFolder.
 */
package com.ym.tlifang.service.file;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.Constants;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.dao.file.FileFolderPowerDao;
import com.ym.tlifang.file.FileFolderEntity;
import com.ym.tlifang.file.FileFolderPowerEntity;
import com.ym.tlifang.model.file.FileFolderAdminInfoModel;
import com.ym.tlifang.model.file.FileFolderPowerInfoReturn;
import com.ym.tlifang.model.file.PowerUserInfo;
import com.ym.tlifang.model.file.SaveAddAndDelUserPower;
import com.ym.tlifang.model.file.SaveFileFolderPowerModel;
import com.ym.tlifang.model.file.UserPower;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.company.CompanyUserRelationService;
import com.ym.tlifang.service.project.ProjectService;
import com.ym.tlifang.service.project.ProjectUserService;
import com.ym.tlifang.user.User;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean and exported as a Dubbo FileFolderPowerService with a 30000 ms call
 * timeout.
 */
@Component
@Service(interfaceClass = FileFolderPowerService.class, timeout = 30000, retries = -1)
public class FileFolderPowerServiceImpl extends
        AbstractBaseService<FileFolderPowerEntity, FileFolderPowerDao> implements FileFolderPowerService {

    /**
     * Loads folders, always with parent id 0, and lists the folders that setFileFolderPower seeds.
     */
    @Autowired
    private FileFolderService fileFolderService;

    /**
     * Used only by updateUser, to check company membership before adding users to a team folder.
     */
    @Autowired
    private CompanyUserRelationService companyUserRelationService;

    /**
     * Used by updateUser together with projectUserService; both checks must pass before a user is
     * added to a project folder.
     */
    @Autowired
    private ProjectService projectService;

    @Autowired
    private ProjectUserService projectUserService;


    /**
     * A status of "1" returns the user's rows of exactly this type; any other status, null
     * included, returns the user's rows of every other type.
     */
    @Override
    public List<FileFolderPowerEntity> findByUserIdAndPowerTypeAndDelFlagFalse(Long userId, String powerType, String status) {
        if("1".equals(status)){
            return dao.findByUserIdAndPowerTypeAndDelFlagFalse(userId,powerType);
        }
        return dao.findByUserIdAndPowerTypeNotAndDelFlagFalse(userId,powerType);
    }


    @Override
    public FileFolderPowerEntity saveEntity(FileFolderPowerEntity fileFolderPowerEntity) {
        return dao.save(fileFolderPowerEntity);
    }

    /**
     * Row of one user on one folder with the given type; soft-deleted rows are left out.
     */
    public FileFolderPowerEntity findByFileFolderIdAndUserIdAndPowerTypeAndDelFlagFalse(Long fileFolderId, Long userId, String type) {
        return dao.findByFileFolderIdAndUserIdAndPowerTypeAndDelFlagFalse(fileFolderId, userId, type);
    }

    @Override
    public FileFolderPowerEntity findFirstByFileFolderIdAndPowerTypeNotAndDelFlagFalseOrderByPowerTypeAsc(Long fileFolderId, String type) {
        return dao.findFirstByFileFolderIdAndPowerTypeNotAndDelFlagFalseOrderByPowerTypeAsc(fileFolderId, type);
    }

    /**
     * Fixes the type to "0", so it finds the folder's row that updateUserPower and the error codes
     * treat as the admin.
     */
    public FileFolderPowerEntity findByFileFolderIdAndPowerTypeZeroAndDelFlagFalse(Long fileFolderId){
        return dao.findByFileFolderIdAndPowerTypeZeroAndDelFlagFalse(fileFolderId,"0");
    }

    /**
     * Only the first result row is read. Column 0 must be non-null, while columns 1 and 2 may be
     * null and are passed on as null. A null or empty result, or a null first row, gives null,
     * which userPowerInfo reports as a missing admin.
     */
    public FileFolderAdminInfoModel findAdminUserByFileFolderIdAndPowerType(Long fileFolderId) {
        List<Object[]> objectModel = dao.findAdminUserByFileFolderIdAndPowerType(fileFolderId);
        if(objectModel == null || objectModel.isEmpty() || objectModel.get(0) == null){
            return null;
        }
        Object[] objects = objectModel.get(0);
        return new FileFolderAdminInfoModel(Long.valueOf(objects[0].toString()),objects[1]!=null?objects[1].toString():null,objects[2]!=null?objects[2].toString():null);
    }

    @Override
    public List<FileFolderPowerEntity> findByFileFolderIdAndDelFlagFalse(Long fileFolderId) {
        return dao.findByFileFolderIdAndDelFlagFalse(fileFolderId);
    }


    @Override
    public FileFolderPowerEntity findByFileFolderIdAndUserIdAndDelFlagFalse(Long fileFolderId, Long userId) {
        return dao.findByFileFolderIdAndUserIdAndDelFlagFalse(fileFolderId, userId);
    }


    /**
     * Returns true only when the DAO reports at least one affected row, so false means no active
     * row matched.
     */
    @Override
    public Boolean delFileFolderPower(Long fileFolderId, Long userId) {
        return dao.delFileFolderPower(fileFolderId, userId) > 0;
    }

    @Override
    public void deleteFolderPower(Long id) {
        dao.delete(id);
    }

    /**
     * Writes the given type onto the existing row with this id and records updateUserId as the
     * updater; returns the DAO's affected-row count.
     */
    public int saveOrUpdateFileFolderPower(Long id, Long updateUserId,String type) {
        return dao.saveOrUpdateFileFolderPower(id,updateUserId,type);
    }


    /**
     * The caller must have an active row on the root folder, and that row must not be type "2".
     * Added ids are handled first and removed ids second; then the folder's current member list is
     * read back and returned.
     */
    public ResultModel updateUser(Long userId, SaveAddAndDelUserPower saveAddAndDelUserPower, String languageType) {
        FileFolderEntity fileFolderEntity = this.fileFolderService.findByIdAndParentId(saveAddAndDelUserPower.getFileFolderId(), 0L, false);
        if (fileFolderEntity == null) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_NO_EXIST, languageType);
        }
        FileFolderPowerEntity fileFolderPowerEntity = this.findByFileFolderIdAndUserIdAndDelFlagFalse(saveAddAndDelUserPower.getFileFolderId(), userId);
        if (fileFolderPowerEntity == null) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_USER_NO_EXIST, languageType);
        }
        if ("2".equals(fileFolderPowerEntity.getPowerType())) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_ADMIN_NO_EXIST, languageType);
        }
        if (saveAddAndDelUserPower.getAddUserIds() != null) {
            // Each id is checked and saved in turn, so the first failing id ends the method, and
            // rows saved for earlier ids stay written.
            for (Long addUserId : saveAddAndDelUserPower.getAddUserIds()) {
                FileFolderPowerEntity fileFolderPower = this.findByFileFolderIdAndUserIdAndDelFlagFalse(saveAddAndDelUserPower.getFileFolderId(), addUserId);
                if (fileFolderPower != null) {
                    return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_USER_EXIST, languageType);
                }
                // A row is saved only for team or project folders, and only when the id differs
                // from the caller. For any other folder type, or for the caller's own id, nothing
                // is written and no error is raised.
                if (Constants.FileType.team.getType().equals(fileFolderEntity.getType()) && !addUserId.equals(userId)) {//公司
                    Boolean isMember = companyUserRelationService.findFlagByUserIdAndCompanyId(addUserId,fileFolderEntity.getKeyId());
                    if (!isMember) {
                        return ResultModel.error(ResultStatus.COMPANYMEMBERS_NO_EXIST, languageType);
                    }
                    dao.save(new FileFolderPowerEntity(addUserId, "1", fileFolderEntity.getId(), userId, userId));
                } else if (Constants.FileType.project.getType().equals(fileFolderEntity.getType()) && !addUserId.equals(userId)) {//项目
                    Boolean isTeamProject = projectService.findByProjectIdAndCompanyId(fileFolderEntity.getKeyId());
                    Boolean isMember = projectUserService.findByUserIdAndProjectId(addUserId, fileFolderEntity.getKeyId());
                    if (!isTeamProject || !isMember) {
                        return ResultModel.error(ResultStatus.PROJECTINFO_NO_EXIST, languageType);
                    }
                    dao.save(new FileFolderPowerEntity(addUserId, "1", fileFolderEntity.getId(), userId, userId));
                }
            }
        }
        if (saveAddAndDelUserPower.getDelUserIds() != null) {

            for (Long delUserId : saveAddAndDelUserPower.getDelUserIds()) {
                // The caller cannot remove their own row, and a type "0" row cannot be removed
                // either; both cases return the same error.
                if (userId.equals(delUserId)) {
                    return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_ADMIN_CONNOT_EXIST, languageType);
                }
                FileFolderPowerEntity fileFolderPower = this.findByFileFolderIdAndUserIdAndDelFlagFalse(saveAddAndDelUserPower.getFileFolderId(), delUserId);
                if (fileFolderPower == null) {
                    return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_USER_NO_EXIST, languageType);
                }
                if ("0".equals(fileFolderPower.getPowerType())) {
                    return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_ADMIN_CONNOT_EXIST, languageType);
                }
                this.delFileFolderPower(saveAddAndDelUserPower.getFileFolderId(), delUserId);
            }
        }
        List<PowerUserInfo> powerUserInfos = new ArrayList<>();
        // Columns 1 and 3 are converted without a null check, so they must be non-null, while
        // column 2 may be null. A null result gives an empty list, not an error.
        List<Object[]> objectList = dao.powerUserInfo(saveAddAndDelUserPower.getFileFolderId());
        if (objectList != null) {
            for (int i = 0; i < objectList.size(); i++) {
                Object[] object = objectList.get(i);
                PowerUserInfo powerUserInfo = new PowerUserInfo(Long.valueOf(object[0].toString()), object[1].toString(), object[2] != null ? object[2].toString() : null, object[3].toString());
                powerUserInfos.add(powerUserInfo);
            }
        }
        return ResultModel.suc(powerUserInfos);
    }

    /**
     * Applies each entry's type to the matching user's row. When the caller is the type "0"
     * holder, one entry may hand "0" to another user, and it must come with exactly one entry that
     * gives the caller a non-"0" type. For example, holder 7 sends [{9,"0"},{7,"1"},{12,"2"}]:
     * user 12 is updated inside the loop, then 9 becomes "0" and 7 becomes "1" after it.
     */
    public ResultModel updateUserPower(Long userId, SaveFileFolderPowerModel saveFileFolderPowerModel, String languageType) throws Exception {
        FileFolderEntity fileFolderEntity = this.fileFolderService.findByIdAndParentId(saveFileFolderPowerModel.getFileFolderId(), 0L, false);
        if (fileFolderEntity == null) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_NO_EXIST, languageType);
        }
        FileFolderPowerEntity fileFolderPowerEntity = this.findByFileFolderIdAndUserIdAndDelFlagFalse(saveFileFolderPowerModel.getFileFolderId(), userId);
        if (fileFolderPowerEntity == null) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_USER_NO_EXIST, languageType);
        }
        if ("2".equals(fileFolderPowerEntity.getPowerType())) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_ADMIN_NO_EXIST, languageType);
        }
        FileFolderPowerEntity fileFolderPowerAdmin = this.findByFileFolderIdAndPowerTypeZeroAndDelFlagFalse(saveFileFolderPowerModel.getFileFolderId());
        if(fileFolderPowerAdmin == null){
            return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, languageType);
        }
        UserPower newAdmin = null;
        UserPower oldAdmin = null;
        // getUserPowerList and each entry's getPowerType and getUserId must be non-null, since
        // they are dereferenced directly.
        for (UserPower userPower:saveFileFolderPowerModel.getUserPowerList()) {
            // The caller-is-holder test does not change between iterations, so every entry takes
            // the same of the two branches.
            if(fileFolderPowerAdmin.getUserId().equals(userId)){
                if(userPower.getPowerType().equals("0") && !userPower.getUserId().equals(userId)){
                    if(newAdmin == null){
                        newAdmin = userPower;
                    } else {
                        // A second entry giving "0" to someone else, or a second entry lowering
                        // the caller, fails the whole request; entries written before it stay
                        // written.
                        return ResultModel.error(ResultStatus.SYS_ERROR, languageType);
                    }
                } else if(userPower.getUserId().equals(userId) && !userPower.getPowerType().equals("0")){
                    if(oldAdmin == null){
                        oldAdmin = userPower;
                    } else {
                        return ResultModel.error(ResultStatus.SYS_ERROR, languageType);
                    }
                } else {
                    fileFolderPowerEntity = this.findByFileFolderIdAndUserIdAndDelFlagFalse(saveFileFolderPowerModel.getFileFolderId(), userPower.getUserId());
                    if (fileFolderPowerEntity == null) {
                        return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_USER_NO_EXIST, languageType);
                    }
                    this.saveOrUpdateFileFolderPower(fileFolderPowerEntity.getId(),userId,userPower.getPowerType());
                }
            } else if(!fileFolderPowerAdmin.getUserId().equals(userId)){
                // A non-holder may not give out "0" or change the holder's row, so such an entry
                // stops processing.
                if ("0".equals(userPower.getPowerType()) || fileFolderPowerAdmin.getUserId().equals(userPower.getUserId())) {
                    return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_ADMIN_CONNOT_EXIST, languageType);
                }
                fileFolderPowerEntity = this.findByFileFolderIdAndUserIdAndDelFlagFalse(saveFileFolderPowerModel.getFileFolderId(), userPower.getUserId());
                if (fileFolderPowerEntity == null) {
                    return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_USER_NO_EXIST, languageType);
                }
                this.saveOrUpdateFileFolderPower(fileFolderPowerEntity.getId(),userId,userPower.getPowerType());
            }
        }
        // The handover is written only when both halves are present. Just one of them throws a
        // plain Exception instead of returning an error result. The new holder's row is written
        // before the old holder's row is lowered.
        if(newAdmin != null || oldAdmin != null){
            if(newAdmin == null || oldAdmin == null){
                throw new Exception();
            }
            fileFolderPowerEntity = this.findByFileFolderIdAndUserIdAndDelFlagFalse(saveFileFolderPowerModel.getFileFolderId(), newAdmin.getUserId());
            if (fileFolderPowerEntity == null) {
                return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_USER_NO_EXIST, languageType);
            }
            this.saveOrUpdateFileFolderPower(fileFolderPowerEntity.getId(),userId,newAdmin.getPowerType());
            fileFolderPowerEntity = this.findByFileFolderIdAndUserIdAndDelFlagFalse(saveFileFolderPowerModel.getFileFolderId(), oldAdmin.getUserId());
            if (fileFolderPowerEntity == null) {
                return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_USER_NO_EXIST, languageType);
            }
            this.saveOrUpdateFileFolderPower(fileFolderPowerEntity.getId(),userId,oldAdmin.getPowerType());
        }
        return ResultModel.ok();
    }

    /**
     * Needs no power row for the requesting user; it only needs the root folder and its "0" holder
     * to exist. The holder's id, avatar and name are copied from FileFolderAdminInfoModel.
     */
    public ResultModel<FileFolderPowerInfoReturn> userPowerInfo(User user, Long fileFolderId, String languageType) {
        FileFolderPowerInfoReturn fileFolderPowerInfoReturn = new FileFolderPowerInfoReturn();
        FileFolderEntity fileFolderEntity = this.fileFolderService.findByIdAndParentId(fileFolderId, 0L, false);
        if (fileFolderEntity == null) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_NO_EXIST, languageType);
        }
        fileFolderPowerInfoReturn.setFileFolderId(fileFolderId);
        fileFolderPowerInfoReturn.setFileFolderName(fileFolderEntity.getName());
        FileFolderAdminInfoModel folderAdminInfoModel = this.findAdminUserByFileFolderIdAndPowerType(fileFolderEntity.getId());
        if (folderAdminInfoModel == null) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_ADMIN_NO_EXIST, languageType);
        }
        fileFolderPowerInfoReturn.setAdminId(folderAdminInfoModel.getId());
        fileFolderPowerInfoReturn.setAdminAvatar(folderAdminInfoModel.getAvatar());
        fileFolderPowerInfoReturn.setAdminName(folderAdminInfoModel.getName());
        List<Object[]> objectList = dao.powerUserInfo(fileFolderId);
        // Unlike updateUser, a null DAO result leaves the member list unset on the return object
        // rather than empty.
        if (objectList != null) {
            List<PowerUserInfo> powerUserInfos = new ArrayList<>();
            for (int i = 0; i < objectList.size(); i++) {
                Object[] object = objectList.get(i);
                PowerUserInfo powerUserInfo = new PowerUserInfo(Long.valueOf(object[0].toString()), object[1].toString(), object[2] != null ? object[2].toString() : null, object[3].toString());
                powerUserInfos.add(powerUserInfo);
            }
            fileFolderPowerInfoReturn.setPowerUserInfoList(powerUserInfos);
        }
        return ResultModel.suc(fileFolderPowerInfoReturn);
    }

    /**
     * Removes the caller's own row through the entity delete, not through delFileFolderPower. A
     * type "0" row cannot exit, but a type "2" row can.
     */
    public ResultModel exitFileFolder(Long userId, Long fileFolderId, String languageType) {
        FileFolderEntity fileFolderEntity = this.fileFolderService.findByIdAndParentId(fileFolderId, 0L, false);
        if (fileFolderEntity == null) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_NO_EXIST, languageType);
        }
        FileFolderPowerEntity fileFolderPowerEntity = dao.findByFileFolderIdAndUserIdAndDelFlagFalse(fileFolderId, userId);
        if (fileFolderPowerEntity == null) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_USER_NO_EXIST, languageType);
        }
        if ("0".equals(fileFolderPowerEntity.getPowerType())) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_ADMIN_CONNOT_EXIST, languageType);
        }
        dao.delete(fileFolderPowerEntity);
        return ResultModel.ok();
    }


    /**
     * Column 0 of each folder row is the folder id. The user comes from column 1, or from column 2
     * when column 1 is null: for example, [5, null, 3] gives folder 5, user 3, type "0", created
     * by 3. Existing power rows are not read before saving, and every new row is saved in one
     * batch call at the end.
     */
    public ResultModel setFileFolderPower(){
        List<Object[]> allFirstFileFolders = this.fileFolderService.findAllFirstFileFolder();
        List<FileFolderPowerEntity> fileFolderPowerEntities = new ArrayList<FileFolderPowerEntity>();
        for (Object[] rootFolder:allFirstFileFolders) {
            FileFolderPowerEntity fileFolderPowerEntity = new FileFolderPowerEntity();
            fileFolderPowerEntity.setPowerType("0");
            fileFolderPowerEntity.setFileFolderId(Long.valueOf(rootFolder[0].toString()));
            fileFolderPowerEntity.setUserId(rootFolder[1] == null?Long.valueOf(rootFolder[2].toString()):Long.valueOf(rootFolder[1].toString()));
            fileFolderPowerEntity.setCreateBy(fileFolderPowerEntity.getUserId());
            fileFolderPowerEntities.add(fileFolderPowerEntity);
        }
        dao.save(fileFolderPowerEntities);

        return ResultModel.ok();
    }
}
