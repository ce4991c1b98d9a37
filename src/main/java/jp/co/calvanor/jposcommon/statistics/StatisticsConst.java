package jp.co.calvanor.jposcommon.statistics;

/**
 * Statistic IDs. The services pass their IDs as literals; no name is used.
 */
public interface StatisticsConst
{
}
