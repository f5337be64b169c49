package app.liveness

typealias ZoomIdCheckUseCaseProvider = idcheck.ZoomIdCheckUseCaseProvider
