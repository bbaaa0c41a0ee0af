package kd.tdc.tdcs.bussiness.domain.talentfile;

/**
 * 人才档案领域服务
 */
public class TalentFileDomainService {
}
