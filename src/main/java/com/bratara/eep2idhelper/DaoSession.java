/*
 * Gives each session its own copy of every DAO config from DaoMaster, so the identity-scope caches
 * are per session and never shared. For each of the seven entities, the constructor clones the
 * config, sets its scope type, builds the DAO and registers it under the entity class. clear
 * empties every cache, and the getters hand out the DAOs built once per session.
 */
package com.bratara.eep2idhelper;

import com.bratara.eep2idhelper.model.jsalt.JsaltReportData;
import com.bratara.eep2idhelper.model.jsalt.JsaltReportDataDao;
import com.bratara.eep2idhelper.model.jsalt.MultimediaInformationInfo;
import com.bratara.eep2idhelper.model.jsalt.MultimediaInformationInfoDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity of the schema; entities are registered so that
 * queryBuilder(Entity.class) works.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session clones; each holds this session's identity scope, which clear empties.
     */
    private final DaoConfig eEP2DaoConfig;
    private final DaoConfig ftpEvidenceBeanDaoConfig;
    private final DaoConfig gpsBeanFromMCUDaoConfig;
    private final DaoConfig gpsBeenDaoConfig;
    private final DaoConfig gpsLogBeanDaoConfig;
    private final DaoConfig jsaltReportDataDaoConfig;
    private final DaoConfig multimediaInformationInfoDaoConfig;

    private final EEP2Dao eEP2Dao;
    private final FtpEvidenceBeanDao ftpEvidenceBeanDao;
    private final GpsBeanFromMCUDao gpsBeanFromMCUDao;
    private final GpsBeenDao gpsBeenDao;
    private final GpsLogBeanDao gpsLogBeanDao;
    private final JsaltReportDataDao jsaltReportDataDao;
    private final MultimediaInformationInfoDao multimediaInformationInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps sessions made from the same DaoMaster from sharing one cache;
        // initIdentityScope then sets the caching type passed to the constructor.
        eEP2DaoConfig = daoConfigMap.get(EEP2Dao.class).clone();
        eEP2DaoConfig.initIdentityScope(type);
        ftpEvidenceBeanDaoConfig = daoConfigMap.get(FtpEvidenceBeanDao.class).clone();
        ftpEvidenceBeanDaoConfig.initIdentityScope(type);
        gpsBeanFromMCUDaoConfig = daoConfigMap.get(GpsBeanFromMCUDao.class).clone();
        gpsBeanFromMCUDaoConfig.initIdentityScope(type);
        gpsBeenDaoConfig = daoConfigMap.get(GpsBeenDao.class).clone();
        gpsBeenDaoConfig.initIdentityScope(type);
        gpsLogBeanDaoConfig = daoConfigMap.get(GpsLogBeanDao.class).clone();
        gpsLogBeanDaoConfig.initIdentityScope(type);
        jsaltReportDataDaoConfig = daoConfigMap.get(JsaltReportDataDao.class).clone();
        jsaltReportDataDaoConfig.initIdentityScope(type);
        multimediaInformationInfoDaoConfig = daoConfigMap.get(MultimediaInformationInfoDao.class).clone();
        multimediaInformationInfoDaoConfig.initIdentityScope(type);

        // Each DAO gets this session so it can reach the other DAOs of the same session.
        eEP2Dao = new EEP2Dao(eEP2DaoConfig, this);
        ftpEvidenceBeanDao = new FtpEvidenceBeanDao(ftpEvidenceBeanDaoConfig, this);
        gpsBeanFromMCUDao = new GpsBeanFromMCUDao(gpsBeanFromMCUDaoConfig, this);
        gpsBeenDao = new GpsBeenDao(gpsBeenDaoConfig, this);
        gpsLogBeanDao = new GpsLogBeanDao(gpsLogBeanDaoConfig, this);
        jsaltReportDataDao = new JsaltReportDataDao(jsaltReportDataDaoConfig, this);
        multimediaInformationInfoDao = new MultimediaInformationInfoDao(multimediaInformationInfoDaoConfig, this);

        // Maps each entity class to its DAO, so AbstractDaoSession methods that take an entity or
        // entity class, such as insert, load or queryBuilder, can find the right DAO.
        registerDao(EEP2.class, eEP2Dao);
        registerDao(FtpEvidenceBean.class, ftpEvidenceBeanDao);
        registerDao(GpsBeanFromMCU.class, gpsBeanFromMCUDao);
        registerDao(GpsBeen.class, gpsBeenDao);
        registerDao(GpsLogBean.class, gpsLogBeanDao);
        registerDao(JsaltReportData.class, jsaltReportDataDao);
        registerDao(MultimediaInformationInfo.class, multimediaInformationInfoDao);
    }

    /**
     * After clear, loading a row reads it from the database again. Objects obtained earlier are no
     * longer the same instances as newly loaded ones.
     */
    public void clear() {
        eEP2DaoConfig.clearIdentityScope();
        ftpEvidenceBeanDaoConfig.clearIdentityScope();
        gpsBeanFromMCUDaoConfig.clearIdentityScope();
        gpsBeenDaoConfig.clearIdentityScope();
        gpsLogBeanDaoConfig.clearIdentityScope();
        jsaltReportDataDaoConfig.clearIdentityScope();
        multimediaInformationInfoDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the single DAO built for this session, so all callers share its cache.
     */
    public EEP2Dao getEEP2Dao() {
        return eEP2Dao;
    }

    public FtpEvidenceBeanDao getFtpEvidenceBeanDao() {
        return ftpEvidenceBeanDao;
    }

    public GpsBeanFromMCUDao getGpsBeanFromMCUDao() {
        return gpsBeanFromMCUDao;
    }

    public GpsBeenDao getGpsBeenDao() {
        return gpsBeenDao;
    }

    public GpsLogBeanDao getGpsLogBeanDao() {
        return gpsLogBeanDao;
    }

    public JsaltReportDataDao getJsaltReportDataDao() {
        return jsaltReportDataDao;
    }

    public MultimediaInformationInfoDao getMultimediaInformationInfoDao() {
        return multimediaInformationInfoDao;
    }
}
