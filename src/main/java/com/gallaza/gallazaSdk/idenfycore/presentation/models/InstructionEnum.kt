package com.gallaza.gallazaSdk.idenfycore.presentation.models

/**
 * Which instructions to show before a capture, if any.
 */
enum class InstructionEnum {
    DOCUMENT_GENERIC,
    FACE_GENERIC,
    INSTRUCTION_NOT_NEEDED
}
