package me

typealias ZoomIdCheckUseCaseProvider = idcheck.ZoomIdCheckUseCaseProvider
