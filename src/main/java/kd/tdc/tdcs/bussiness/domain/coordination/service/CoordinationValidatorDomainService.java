package kd.tdc.tdcs.bussiness.domain.coordination.service;

/**
 * 协同校验
 * @className: CoordinationValidatorDomainService
 */
public class CoordinationValidatorDomainService {
}
