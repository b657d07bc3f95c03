/*
 * Dubbo-exported Spring service that manages folder records for team and project file spaces. It
 * saves folders with the updater's name, id and avatar attached, and looks folders up while
 * skipping deleted rows. It builds directory listings (dirs, files, the current folder's name and
 * id, and a breadcrumb path), fills in folder trees recursively and runs fuzzy searches. It
 * creates root folders together with their power records and renames folders only after checking
 * the caller's power on the root. Several DAO queries return raw Object[] rows, which
 * listFileFolderInfoModel and listFileInfoModel turn into models by column position.
 */
package com.ym.tlifang.service.file;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.Constants;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.dao.file.FileFolderDao;
import com.ym.tlifang.file.FileEntity;
import com.ym.tlifang.file.FileFolderEntity;
import com.ym.tlifang.file.FileFolderPowerEntity;
import com.ym.tlifang.model.file.AddRootFileFolderModel;
import com.ym.tlifang.model.file.FileFolderInfoModel;
import com.ym.tlifang.model.file.FileInfoModel;
import com.ym.tlifang.model.file.PowerUserInfo;
import com.ym.tlifang.model.file.UpdateFileFolderNameModel;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.company.CompanyUserRelationService;
import com.ym.tlifang.service.project.ProjectUserService;
import com.ym.tlifang.service.system.DynamicService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 文件夹
 */

@Component
@Service(interfaceClass = FileFolderService.class, timeout = 30000, retries = -1)
public class FileFolderServiceImpl extends AbstractBaseService<FileFolderEntity, FileFolderDao>
        implements FileFolderService {

    @Autowired
    private FileService fileService;

    @Autowired
    private DynamicService dynamicService;

    @Autowired
    private UserService userService;

    @Autowired
    private FileFolderPowerService fileFolderPowerService;

    @Autowired
    private CompanyUserRelationService companyUserRelationService;

    @Autowired
    private ProjectUserService projectUserService;

    /**
     * Saves the folder and attaches the updater's name, id and avatar as a map. An activity entry
     * is recorded only when the folder is new and of project type; keyId is the project id and the
     * saved folder id is the originator.
     */
    @Override
    public FileFolderEntity sava(FileFolderEntity entity) {
        //id为空表示新增
        Long id = entity.getId();

        // The id is read before this call because the returned entity carries the assigned id, and
        // the new-folder check below would no longer see the difference.
        entity = dao.save(entity);

        User updateUser = userService.findById(entity.getUpdateBy());

        Map<String, Object> userMap = new HashMap<>();

        userMap.put("name", updateUser.getName());
        userMap.put("id", updateUser.getId());
        userMap.put("avatar", updateUser.getAvatar());

        entity.setUpdateByMap(userMap);

        // A null id before saving means an insert, so renames and other updates of an existing
        // project folder add no activity entry.
        if (id == null && Constants.FileType.project.getType().equals(entity.getType())) {
            dynamicService.saveDynamic(entity.getUpdateBy(), Constants.DynamicParentType.project, entity.getKeyId(),
                    Constants.DynamicOriginatorType.fileFolder, entity.getId(),
                    Constants.DynamicType.createFile.getName(), Constants.DynamicActionType.fileFolderAdd,
                    Constants.DynamicType.createFile.getNameEnglish());
        }
        return entity;
    }

    /**
     * Deleted folders are treated as absent, so a soft-deleted id returns null here and in every
     * caller that relies on it.
     */
    @Override
    public FileFolderEntity findById(Long id) {
        return dao.findByIdAndDelFlag(id, false);
    }

    /**
     * 根据名称
     *
     * @param name 名称
     * @return FileFolderEntity
     */
    public FileFolderEntity findByName(String name) {
        return dao.findByNameAndDelFlag(name, false);
    }

    /**
     * 根据名称和父文件夹id
     *
     * @param parentId 父id
     * @param name     名称
     * @return FileFolderEntity
     */
    public FileFolderEntity findByNameAndParentId(String name, Long parentId) {
        return dao.findByNameAndParentIdAndDelFlag(name, parentId, false);
    }

    /**
     * 根据父id获取子目录
     *
     * @param parentId 父id
     * @return List<FileFolderEntity>
     */
    public List<FileFolderEntity> findByChilder(Long parentId) {
        return dao.findByParentIdAndDelFlagFalse(parentId);
    }


    /**
     * 根据父Ids查询目录
     *
     * @param parentId 父id
     * @return List<FileFolderEntity>
     */
    @Override
    public List<FileFolderEntity> findByParentIdsLike(String parentId) {
        return dao.findByParentIdsLikeAndDelFlag(parentId, false);
    }

    /**
     * 根据父id获取子目录
     *
     * @param parentId 父id
     * @return List<FileFolderEntity>
     */
    public List<FileFolderEntity> findByParentIdAndDelFlag(Long parentId) {
        return dao.findByParentIdAndDelFlagFalse(parentId);
    }

    @Override
    public FileFolderEntity findByKeyIdAndTypeAndParentIdAndName(Long keyId, String type, Long parentId, String name) {

        return dao.findByKeyIdAndTypeAndParentIdAndNameAndDelFlag(keyId, type, parentId, name, false);
    }

    /**
     * 根据父目录id、项目id和文档类型获取当前目录下所有文档名称
     *
     * @param keyId    项目id
     * @param type     文档类型
     * @param parentId 文件夹id
     * @return List<String>
     */
    @Override
    public List<String> findNameByKeyIdAndTypeAndParentId(Long keyId, String type, Long parentId) {

        return dao.findNameByKeyIdAndTypeAndParentId(keyId, type, parentId);
    }

    /**
     * Creates the default top-level folder (parentId 0, defaultValue "1"), named in English only
     * when languageType matches the US language. An admin power row (power type "0") is then added
     * for the user, but only for team folders or for project folders whose status is "1". For
     * example, a project folder with status "0" is saved but gets no power row.
     */
    @Override
    public void autoGenerateFolder(Long keyId, String type, Long userId, String status, String languageType) {

        FileFolderEntity fileFolderEntity = new FileFolderEntity();
        fileFolderEntity.setName(Constants.LanguageType.US.getName().equals(languageType) ? "Default folder" : "默认文件夹");
        fileFolderEntity.setKeyId(keyId);
        fileFolderEntity.setType(type);
        fileFolderEntity.setCreateBy(userId);
        fileFolderEntity.setUpdateBy(userId);
        fileFolderEntity.setDefaultValue("1");
        fileFolderEntity.setParentId(0L);
        fileFolderEntity = dao.save(fileFolderEntity);
        if (Constants.FileType.team.getType().equals(type) || (Constants.FileType.project.getType().equals(type) && "1".equals(status))) {
            FileFolderPowerEntity fileFolderPowerEntity =
                    new FileFolderPowerEntity(userId, "0", fileFolderEntity.getId(), userId, userId);
            fileFolderPowerService.saveEntity(fileFolderPowerEntity);
        }
    }

    /**
     * 查询当前文件夹下所有信息（按父文件夹id、项目id和文档类型）
     * returnMap = {
     * dirs:[ //当前目录下所有目录
     * {id:0,name:'name'}
     * ],
     * files:[ //当前目录下所有文件
     * {name:'name'，type:'0',url:'files.example'}
     * ]
     * }
     *
     * @param parentId 父文件夹id
     * @param keyId    项目id
     * @param type     文档类型
     * @return map
     */
    @Override
    public Map<String, Object> findMapByKeyIdAndTypeAndParentId(User user, Long keyId, String type,
                                                                Long parentId, Long rootParentId) {

        // Builds the listing for one folder, limited to what the user may see under rootParentId.
        // At the top level (parentId 0) only folders are returned and files are not queried. A
        // null row list from the DAO leaves the empty list in place.
        Map<String, Object> map = new HashMap<>();
        List<FileFolderInfoModel> folderEntityList = new ArrayList<>();
        List<Object> folderEntityObject = null;

        List<FileInfoModel> fileEntityList = new ArrayList<>();
        List<Object> fileEntityObject = null;

        // Long compared with a long literal is unboxed, so this is a value comparison and not a
        // reference check.
        if (parentId == 0L) {
            folderEntityObject = dao.findByKeyIdAndTypeAndParentIdAndDelFlag(user.getId(), keyId, type, parentId);
            if (folderEntityObject != null) {
                folderEntityList = listFileFolderInfoModel(folderEntityObject);
            }
        } else {
            folderEntityObject = dao.findByParentIdAndUserIdAndDelFlag(parentId, user.getId(), rootParentId);
            if (folderEntityObject != null) {
                folderEntityList = listFileFolderInfoModel(folderEntityObject);
            }
            fileEntityObject = fileService.findByFolderIdObject(parentId, user.getId(), rootParentId);
            if (fileEntityObject != null) {
                fileEntityList = listFileInfoModel(fileEntityObject);
            }
        }

        map.put("dirs", folderEntityList);
        map.put("files", fileEntityList);
        // Name, id and path are added only when a live folder with this id exists. Otherwise the
        // map holds just dirs and files.
        FileFolderEntity fileFolderEntity = dao.findByIdAndDelFlag(parentId, false);
        if (fileFolderEntity != null) {
            map.put("name", fileFolderEntity.getName());
            map.put("id", fileFolderEntity.getId());
            // The path string is the folder's ancestor ids followed by its own id. For example,
            // parentIds "3,7" and parentId 12 give "3,7,12", which becomes three breadcrumb
            // entries. With no ancestors it is just the id.
            map.put("path",
                    getFolderNavigationList(fileFolderEntity.getParentIds() == null ?
                            parentId.toString() : fileFolderEntity.getParentIds() + "," + parentId));
        }

        return map;
    }

    /**
     * 查询当前文件夹下所有信息（按父文件夹id、项目id和文档类型）
     *
     * @param parentId 父文件夹id
     * @param keyId    项目id
     * @param type     文档类型
     * @return map
     */
    @Override
    public ResultModel<Map<String, Object>> getFileAndFolderInfo(User user, Long keyId, Long parentId,
            String type, String languageType) {

        // Unlike findMapByKeyIdAndTypeAndParentId, this returns full entities with no per-user
        // filtering. The user argument is reused as the loop variable, so it only carries each
        // row's updater while the lists are filled.
        Map<String, Object> map = new HashMap<>();
        List<FileFolderEntity> folderEntityList = null;

        List<FileEntity> fileEntityList = null;

        // The top level lists root folders of keyId and type together with files looked up by
        // keyId and type. A deeper level lists the children and files of parentId.
        if (parentId == 0L) {
            folderEntityList = dao.findByKeyIdAndTypeAndParentIdAndDelFlagFalse(keyId, type, 0L);
            fileEntityList = fileService.findByKeyIdAndTypeAndFolderId(keyId, type);
        } else {
            folderEntityList = dao.findByParentIdAndDelFlagFalse(parentId);
            fileEntityList = fileService.findByFolderId(parentId);
        }

        // Each folder and file triggers its own user lookup, so the number of queries grows with
        // the size of the listing.
        for (FileFolderEntity fileFolderEntity : folderEntityList) {
            user = userService.findById(fileFolderEntity.getUpdateBy());
            fileFolderEntity.setUpdateByMap(getUserMapInfo(user));
        }

        for (FileEntity fileEntity : fileEntityList) {
            user = userService.findById(fileEntity.getUpdateBy());
            fileEntity.setUpdateByMap(getUserMapInfo(user));
        }


        map.put("dirs", folderEntityList);
        map.put("files", fileEntityList);
        FileFolderEntity fileFolderEntity = dao.findByIdAndDelFlag(parentId, false);
        if (fileFolderEntity != null) {
            map.put("name", fileFolderEntity.getName());
            map.put("id", fileFolderEntity.getId());
            map.put("path",
                    getFolderNavigationList(fileFolderEntity.getParentIds() == null && parentId != 0L ? (parentId + "")
                            : (fileFolderEntity.getParentIds() + "," + parentId)));
        }

        return ResultModel.suc(map);
    }

    /**
     * 通过Id和父文件夹Id
     *
     * @param id       文件夹ID
     * @param parentId 父文件夹ID
     * @description 查询文件夹
     */
    @Override
    public FileFolderEntity findByIdAndParentId(Long id, Long parentId, Boolean delFlag) {
        return dao.findByIdAndParentIdAndDelFlag(id, parentId, delFlag);
    }

    /**
     * 获取文件树
     *
     * @param userId       用户id
     * @param parentId     根文件夹id
     * @param languageType 语言类型
     * @return List<FileFolderEntity>
     */
    public ResultModel<List<FileFolderEntity>> fileFolderTree(Long userId, Long parentId, String languageType) {
        // The tree is built only if the DAO finds a folder for this user and root id. Otherwise
        // the caller gets FILE_FOLDER_POWER_USER_NO_EXIST. The returned list holds the root's
        // direct children, each filled in recursively.
        FileFolderEntity fileFolderEntity = dao.findByUserIdAndKeyIdAndType(userId, parentId);
        if (null != fileFolderEntity) {
            List<FileFolderEntity> parentList = dao.findByParentIdAndDelFlagFalse(parentId);
            getChildren(parentList);

            return ResultModel.suc(parentList);
        } else {
            return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_USER_NO_EXIST, languageType);
        }
    }

    /**
     * 个人文件树
     */
    public ResultModel<List<FileFolderEntity>> folderPersonalTree(Long userId, Long keyId, String type,
            String languageType) {
        // Starts from the top-level folders (parentId 0) of keyId and type and fills their whole
        // subtree.
        List<FileFolderEntity> parentList = dao.findByKeyIdAndTypeAndParentIdAndDelFlagFalse(keyId, type, 0L);
        getChildren(parentList);
        return ResultModel.suc(parentList);
    }

    /**
     * 获取所有的子文件夹
     */
    private List<FileFolderEntity> getChildren(List<FileFolderEntity> parentList) {
        // Depth-first walk that runs one query per folder and stores each child list on its parent
        // in place. Recursion stops at folders whose child list is empty. It returns the same list
        // it was given.
        for (FileFolderEntity parent : parentList) {
            //根据父亲的Id找儿子
            List<FileFolderEntity> childrenList = findByParentIdAndDelFlag(parent.getId());
            //将儿子set到父亲list的元素中
            parent.setChildren(childrenList);
            //如果父亲有子集，那就递归将子集的儿子全部找出来
            if (null != childrenList) {
                getChildren(childrenList);
            }
        }
        return parentList;
    }

    /**
     * 获取文件夹导航信息
     *
     * @param parentIds id集合
     * @return List<Map>
     */
    private List<Map<String, Object>> getFolderNavigationList(String parentIds) {

        // Keeps the order of ids in the string, so the breadcrumb follows the order of the stored
        // ancestor ids. It makes one query per id.
        List<Map<String, Object>> list = new ArrayList<>();

        String[] folderIds = StringUtils.arrayEmpty(parentIds);

        for (String folderId : folderIds) {
            // Each id must name a live folder, because the result is dereferenced without a null
            // check.
            FileFolderEntity fileFolderEntity = dao.findByIdAndDelFlag(Long.valueOf(folderId), false);
            Map<String, Object> map = new HashMap<>();

            map.put("id", fileFolderEntity.getId());
            map.put("name", fileFolderEntity.getName());

            list.add(map);
        }

        return list;
    }

    public FileFolderEntity findByMongodbId(String mongodbId) {
        return dao.findByMongodbId(mongodbId);
    }

    public void updateParentIdsById(Long id, String parentIds) {
        dao.updateParentIdsById(id, parentIds);
    }

    /**
     * 根据一级目录id和文件夹名称模糊查询
     */
    public Map<String, Object> findByRootParentIdAndName(Long rootParentId, String name, Long userId) {
        // The name is wrapped in % for a LIKE match, so an empty name matches every name. The root
        // is matched as "%,id,%" against the stored ancestor ids; rootParentId 5 gives "%,5,%",
        // which matches only ids bounded by commas, so 15 or 50 do not match.
        Map<String, Object> searchMap = new HashMap<>();
        List<FileFolderInfoModel> searchFolderEntityList = new ArrayList<>();
        List<Object> searchFolderEntityObject = null;
        List<FileInfoModel> searchFileEntityList = new ArrayList<>();
        List<Object> searchFileEntityObject = null;
        name = "%" + name + "%";

        searchFolderEntityObject = dao.findFileFolderByRootParentIdAndName("%," + rootParentId + ",%", rootParentId,
                name, userId);
        if (searchFolderEntityObject != null) {
            searchFolderEntityList = listFileFolderInfoModel(searchFolderEntityObject);
        }

        searchFileEntityObject = fileService.findByRootParentIdAndNameLike("%," + rootParentId + ",%",
                rootParentId, name, userId);
        if (searchFileEntityObject != null) {
            searchFileEntityList = listFileInfoModel(searchFileEntityObject);
        }

        searchMap.put("dirs", searchFolderEntityList);
        searchMap.put("files", searchFileEntityList);
        return searchMap;
    }

    /**
     * Refuses with SYS_BUSY when the admin is not a member of the company or project. It then
     * saves a top-level folder through sava, which records project activity, and gives the admin
     * power type "0". Finally it adds each listed user whose power type is not "0", and a
     * non-member among them stops the method with an exception.
     */
    public ResultModel addRootFileFolder(AddRootFileFolderModel addRootFileFolderModel, String languageType) throws Exception {
        Boolean isMember = verifyUser(addRootFileFolderModel.getAdminId(), addRootFileFolderModel.getType(),
                addRootFileFolderModel.getKeyId(), addRootFileFolderModel.getCompanyId());
        if (!isMember) {
            return ResultModel.error(ResultStatus.SYS_BUSY, languageType);
        }
        //1.添加用户文件夹
        FileFolderEntity fileFolderEntity = new FileFolderEntity(addRootFileFolderModel.getFileFolderName(),
                0L, null, null, addRootFileFolderModel.getType(), addRootFileFolderModel.getKeyId(), "0",
                addRootFileFolderModel.getAdminId(), addRootFileFolderModel.getAdminId(),
                addRootFileFolderModel.getCompanyId());
        fileFolderEntity = this.sava(fileFolderEntity);

        //2.添加文件夹的管理人员
        FileFolderPowerEntity fileFolderPowerEntity =
                new FileFolderPowerEntity(addRootFileFolderModel.getAdminId(), "0", fileFolderEntity.getId(),
                        addRootFileFolderModel.getAdminId(), addRootFileFolderModel.getAdminId());
        fileFolderPowerService.saveEntity(fileFolderPowerEntity);

        //3.添加可查看人员
        for (PowerUserInfo powerUserInfo : addRootFileFolderModel.getPowerUserInfoList()) {
            // Entries with power type "0" are skipped, because that type is given only to the
            // admin saved just above.
            if (!"0".equals(powerUserInfo.getPowerType())) {
                isMember = verifyUser(powerUserInfo.getId(), addRootFileFolderModel.getType(),
                        addRootFileFolderModel.getKeyId(), addRootFileFolderModel.getCompanyId());
                if (!isMember) {
                    throw new Exception();
                }
                FileFolderPowerEntity fileFolderPower =
                        new FileFolderPowerEntity(powerUserInfo.getId(), powerUserInfo.getPowerType(),
                                fileFolderEntity.getId(), addRootFileFolderModel.getAdminId(),
                                addRootFileFolderModel.getAdminId());
                fileFolderPowerService.saveEntity(fileFolderPower);
            }

        }
        return ResultModel.ok();
    }

    /**
     * 更改权限后的修改文件夹名称
     *
     * @param userId 用户id
     * @param updateFileFolderNameModel 文件夹名称模板
     */
    public ResultModel<FileFolderEntity> newUpdateFileFolder(Long userId,
        UpdateFileFolderNameModel updateFileFolderNameModel, String languageType) {
        // Checks run in this order: the folder exists, no sibling with the same keyId, type and
        // parent already has the new name, the user has a power row on the given root and the
        // folder lies in that root, and the user's power type is not "2". Only then is the folder
        // renamed and saved through sava.
        FileFolderEntity fileFolderEntity = findById(updateFileFolderNameModel.getFileFolderId());
        if (fileFolderEntity == null) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_NO_EXIST, languageType);

        }
        FileFolderEntity folderByName =
                findByKeyIdAndTypeAndParentIdAndName(fileFolderEntity.getKeyId(), fileFolderEntity.getType(),
                        fileFolderEntity.getParentId(), updateFileFolderNameModel.getFileFolderName());
        if (folderByName != null) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_NAME_EXIST, languageType);
        }

        // Power is looked up on the root folder named in the request, not on the folder being
        // renamed. The inRoot check ties the two together.
        FileFolderPowerEntity fileFolderPowerEntity =
                fileFolderPowerService.findByFileFolderIdAndUserIdAndDelFlagFalse(updateFileFolderNameModel.getRootParentId(), userId);
        //文件夹须是所验根文件夹本身或位于其下
        if (fileFolderPowerEntity == null || !FileServiceImpl.inRoot(fileFolderEntity, updateFileFolderNameModel.getRootParentId())) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_USER_EXIST, languageType);
        }
        // Power type "2" can view but is refused renaming, and gets FILE_FOLDER_ADMIN_NO_EXIST.
        if ("2".equals(fileFolderPowerEntity.getPowerType())) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_ADMIN_NO_EXIST, languageType);
        }

        fileFolderEntity.setName(updateFileFolderNameModel.getFileFolderName());
        fileFolderEntity.setUpdateBy(userId);
        fileFolderEntity.setUpdateDate(new Date());

        return ResultModel.suc(this.sava(fileFolderEntity));
    }

    /**
     * 根据项目id 文件夹类型，name模糊查询文件
     */
    public Map<String, Object> findByKeyIdAndTypeAndName(Long keyId, String type, String name) {
        // Fuzzy search by name over a whole project or team space, with no root or user filter.
        // Each hit gets its updater's name, id and avatar at the cost of one user query per row.
        Map<String, Object> map = new HashMap<>();
        List<FileFolderEntity> folderEntityList = null;

        List<FileEntity> fileEntityList = null;
        name = "%" + name + "%";

        folderEntityList = findByKeyIdAndTypeAndNameLike(keyId, type, name);

        fileEntityList = fileService.findByKeyIdAndTypeAndNameLike(keyId, type, name);

        for (FileFolderEntity fileFolderEntity : folderEntityList) {
            User user = userService.findById(fileFolderEntity.getUpdateBy());
            fileFolderEntity.setUpdateByMap(getUserMapInfo(user));
        }

        for (FileEntity fileEntity : fileEntityList) {
            User user = userService.findById(fileEntity.getUpdateBy());
            fileEntity.setUpdateByMap(getUserMapInfo(user));
        }

        map.put("dirs", folderEntityList);
        map.put("files", fileEntityList);

        return map;
    }

    /**
     * 根据项目id 文件夹类型，name模糊查询文件夹
     */
    public List<FileFolderEntity> findByKeyIdAndTypeAndNameLike(Long keyId, String type, String name) {
        return dao.findByKeyIdAndTypeAndNameLikeAndDelFlagFalse(keyId, type, name);
    }

    /**
     * 用来在添加一级目录时进行验证
     * 判断是公司的还是项目的
     * 判断用户是否存在
     *
     * @param adminId   用户id
     * @param type      1为公司的，2为项目
     * @param keyId     项目id
     * @param companyId 公司id
     * @return Boolean
     */
    Boolean verifyUser(Long adminId, String type, Long keyId, Long companyId) {
        // Team folders check company membership with companyId, and project folders check project
        // membership with keyId. Any other type is rejected with false.
        if (Constants.FileType.team.getType().equals(type)) {
            return companyUserRelationService.findFlagByUserIdAndCompanyId(adminId, companyId);
        } else if (Constants.FileType.project.getType().equals(type)) {
            return projectUserService.findByUserIdAndProjectId(adminId, keyId);
        }
        return false;
    }

    /**
     * Builds the same name, id and avatar map that sava attaches.
     */
    private Map<String, Object> getUserMapInfo(User user) {
        Map<String, Object> userMap = new HashMap<>();
        userMap.put("name", user.getName());
        userMap.put("id", user.getId());
        userMap.put("avatar", user.getAvatar());
        return userMap;
    }

    /**
     * Reads rows by position, so the query's column order must be id, name, type, keyId, parentId,
     * createDate, adminId, adminAvatar, adminName, powerType. Column 0 must be non-null, while the
     * other numeric and text columns may be null.
     */
    private List<FileFolderInfoModel> listFileFolderInfoModel(List<Object> objectList) {
        List<FileFolderInfoModel> fileFolderInfo = new ArrayList<>();
        for (int i = 0; i < objectList.size(); i++) {
            FileFolderInfoModel fileFolderInfoModel = new FileFolderInfoModel();
            Object[] objs = (Object[]) objectList.get(i);
            fileFolderInfoModel.setId(Long.valueOf(objs[0].toString()));
            fileFolderInfoModel.setName(objs[1] != null ? objs[1].toString() : null);
            fileFolderInfoModel.setType(objs[2] != null ? objs[2].toString() : null);
            fileFolderInfoModel.setKeyId(objs[3] != null ? Long.valueOf(objs[3].toString()) : null);
            fileFolderInfoModel.setParentId(objs[4] != null ? Long.valueOf(objs[4].toString()) : null);
            try {
                // The date text must follow yyyy-MM-dd HH:mm:ss. On a ParseException the stack
                // trace is printed and createDate stays unset, while the rest of the row is still
                // used.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                fileFolderInfoModel.setCreateDate(simpleDateFormat.parse(objs[5] != null ? objs[5].toString() : null));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            fileFolderInfoModel.setAdminId(objs[6] != null ? Long.valueOf(objs[6].toString()) : null);
            fileFolderInfoModel.setAdminAvatar(objs[7] != null ? objs[7].toString() : null);
            fileFolderInfoModel.setAdminName(objs[8] != null ? objs[8].toString() : null);
            fileFolderInfoModel.setPowerType(objs[9] != null ? objs[9].toString() : null);
            fileFolderInfo.add(fileFolderInfoModel);
        }
        return fileFolderInfo;
    }

    /**
     * Eighteen positional columns: id, folderId, companyId, type, keyId, size, mimetype, url,
     * downloadUrl, name, cdnBucket, cdnKey, content, createDate, adminId, adminAvatar, adminName,
     * powerType. Columns 0, 1, 3 and 4 are read without a null guard.
     */
    private List<FileInfoModel> listFileInfoModel(List<Object> objectList) {
        List<FileInfoModel> fileInfoModelList = new ArrayList<>();
        for (int i = 0; i < objectList.size(); i++) {
            FileInfoModel fileInfoModel = new FileInfoModel();

            Object[] objs = (Object[]) objectList.get(i);

            fileInfoModel.setId(Long.valueOf(objs[0].toString()));
            fileInfoModel.setFolderId(Long.valueOf(objs[1].toString()));
            fileInfoModel.setCompanyId(objs[2] != null ? Long.valueOf(objs[2].toString()) : null);
            fileInfoModel.setType(objs[3].toString());
            fileInfoModel.setKeyId(Long.valueOf(objs[4].toString()));
            fileInfoModel.setSize(objs[5] != null ? Long.valueOf(objs[5].toString()) : null);
            fileInfoModel.setMimetype(objs[6] != null ? objs[6].toString() : null);
            fileInfoModel.setUrl(objs[7] != null ? objs[7].toString() : null);
            fileInfoModel.setDownloadUrl(objs[8] != null ? objs[8].toString() : null);
            fileInfoModel.setName(objs[9] != null ? objs[9].toString() : null);
            fileInfoModel.setCdnBucket(objs[10] != null ? objs[10].toString() : null);
            fileInfoModel.setCdnKey(objs[11] != null ? objs[11].toString() : null);
            fileInfoModel.setContent(objs[12] != null ? objs[12].toString() : null);
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                fileInfoModel.setCreateDate(simpleDateFormat.parse(objs[13] != null ? objs[13].toString() : null));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            fileInfoModel.setAdminId(objs[14] != null ? Long.valueOf(objs[14].toString()) : null);
            fileInfoModel.setAdminAvatar(objs[15] != null ? objs[15].toString() : null);
            fileInfoModel.setAdminName(objs[16] != null ? objs[16].toString() : null);
            fileInfoModel.setPowerType(objs[17] != null ? objs[17].toString() : null);

            fileInfoModelList.add(fileInfoModel);
        }
        return fileInfoModelList;
    }

    @Override
    public List<FileFolderEntity> saveList(List<FileFolderEntity> fileFolderEntities) {
        // Saves all entities in one DAO call and returns the saved entities.
        return dao.save(fileFolderEntities);
    }

    @Override
    public List<Object[]> findAllFirstFileFolder() {
        // Returns raw rows, whose column layout is fixed by the DAO query.
        return dao.findAllFirstFileFolder();
    }

}
