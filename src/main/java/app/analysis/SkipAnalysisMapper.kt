package app.analysis

import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum

/**
 * Whether the backend should skip analysing an upload: only NotSkip asks for the analysis.
 */
object SkipAnalysisMapper {
    fun map(skipAnalysis: SkipAnalysisEnum): Boolean = skipAnalysis != SkipAnalysisEnum.NotSkip
}
